// Stand-in for the Android-Validator library's NotEmptyValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** Text that is not blank. */
public class NotEmptyValidator extends AbstractValidator {
    public NotEmptyValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    @Override
    public String getMessage() {
        return "不能为空";
    }
}
