package com.belrazo.binder.download;

/**
 * This exception is thrown when there is an error communicating with the folder api. 
 */
public class ApiException extends Exception {
}
