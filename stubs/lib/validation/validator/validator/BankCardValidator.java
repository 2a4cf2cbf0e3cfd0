// Stand-in for the Android-Validator library's BankCardValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** A bank card number: 15 to 19 digits. */
public class BankCardValidator extends AbstractValidator {
    public BankCardValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.matches("\\d{15,19}");
    }

    @Override
    public String getMessage() {
        return "银行卡号格式不正确";
    }
}
