// Stand-in for the Radaee PDF library's page layout.
package com.radaee.view;

public class PDFLayout {
}
