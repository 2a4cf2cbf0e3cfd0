// Stand-in for the Android-Validator library's IdNumberValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** A PRC resident ID: 15 digits, or 17 digits and an ISO 7064 MOD 11-2 check character (0-9 or X). */
public class IdNumberValidator extends AbstractValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    public IdNumberValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        if (value.matches("\\d{15}")) {
            return true;
        }
        if (!value.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (value.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11) == Character.toUpperCase(value.charAt(17));
    }

    @Override
    public String getMessage() {
        return "身份证号码格式不正确";
    }
}
