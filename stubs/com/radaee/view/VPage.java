// Stand-in for the Radaee PDF library's visible page.
package com.radaee.view;

public class VPage {
}
