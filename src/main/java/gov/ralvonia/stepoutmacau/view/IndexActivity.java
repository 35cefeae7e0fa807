package gov.ralvonia.stepoutmacau.view;

/**
 * Has no fields or methods, so it carries no state or behaviour.
 */
public class IndexActivity {
}
