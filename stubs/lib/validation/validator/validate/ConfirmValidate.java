// Stand-in for the Android-Validator library's ConfirmValidate (form validation, not served).
package validation.validator.validate;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import validation.validator.AbstractValidate;
import validation.validator.AbstractValidator;

/** A field and its confirmation: the validators run on the first, then both must be equal. */
public class ConfirmValidate extends AbstractValidate {
    private final TextView field1;
    private final TextView field2;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public ConfirmValidate(TextView field1, TextView field2) {
        this.field1 = field1;
        this.field2 = field2;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean validate() {
        field1.setError(null);
        field2.setError(null);
        String text1 = field1.getText().toString();
        for (AbstractValidator v : validators) {
            if (!v.isValid(text1)) {
                field1.setError(v.getMessage());
                return false;
            }
        }
        if (!text1.equals(field2.getText().toString())) {
            field2.setError("两次输入的密码不一致");
            return false;
        }
        return true;
    }
}
