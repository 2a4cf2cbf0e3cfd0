// Stand-in for the Android-Validator library's AbstractValidate (form validation, not served).
package validation.validator;

/** One checked field (or pair of fields) of a Form. */
public abstract class AbstractValidate {
    /** Checks the field, shows the first failure with setError (or clears the error); true if valid. */
    public abstract boolean validate();
}
