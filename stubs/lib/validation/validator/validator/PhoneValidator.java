// Stand-in for the Android-Validator library's PhoneValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** A mainland mobile number: 11 digits, 1 then 3-9. */
public class PhoneValidator extends AbstractValidator {
    public PhoneValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.matches("1[3-9]\\d{9}");
    }

    @Override
    public String getMessage() {
        return "手机号码格式不正确";
    }
}
