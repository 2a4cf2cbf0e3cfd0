// Stand-in for the Android-Validator library's ChinaCharValidator (form validation, not served).
package validation.validator.validator;

import android.content.Context;

import validation.validator.AbstractValidator;

/** Chinese characters only, at least one. */
public class ChinaCharValidator extends AbstractValidator {
    public ChinaCharValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.matches("[\\u3400-\\u4dbf\\u4e00-\\u9fff]+");
    }

    @Override
    public String getMessage() {
        return "请输入中文";
    }
}
