// Stand-in for the Android-Validator library's Validate (form validation, not served).
package validation.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The validators of one text field; with none added the field always passes. */
public class Validate extends AbstractValidate {
    private final TextView source;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public Validate(TextView source) {
        this.source = source;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean validate() {
        String text = source.getText().toString();
        for (AbstractValidator v : validators) {
            if (!v.isValid(text)) {
                source.setError(v.getMessage());
                return false;
            }
        }
        source.setError(null);
        return true;
    }

    /** True when the field's trimmed text equals expected ignoring case; else shows errorMessage. */
    public boolean isValid(String expected, String errorMessage) {
        String text = source.getText().toString().trim();
        if (expected != null && text.equalsIgnoreCase(expected.trim())) {
            source.setError(null);
            return true;
        }
        source.setError(errorMessage);
        return false;
    }
}
