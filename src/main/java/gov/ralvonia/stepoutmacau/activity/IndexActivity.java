/*
 * Declares IndexActivity as an empty class with no fields or methods.
 */
package gov.ralvonia.stepoutmacau.activity;

public class IndexActivity {}
