// Stand-in for the Android-Validator library's NumberValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** Digits only, at least one. */
public class NumberValidator extends AbstractValidator {
    public NumberValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.matches("\\d+");
    }

    @Override
    public String getMessage() {
        return "请输入数字";
    }
}
