// Stand-in for the Android-Validator library's AbstractValidator (form validation, not served).
package validation.validator;

import android.content.Context;

/** One rule applied to a field's text, with the message shown when the text breaks it. */
public abstract class AbstractValidator {
    protected AbstractValidator(Context context) {
    }

    public abstract boolean isValid(String value);

    public abstract String getMessage();
}
