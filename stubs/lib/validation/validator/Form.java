// Stand-in for the Android-Validator library's Form (form validation, not served).
package validation.validator;

import java.util.ArrayList;
import java.util.List;

/** A set of field checks run together. */
public class Form {
    private final List<AbstractValidate> validates = new ArrayList<>();

    public void addValidates(AbstractValidate validate) {
        validates.add(validate);
    }

    /** Checks every field (showing each one's error) and returns true only when all pass. */
    public boolean validate() {
        boolean valid = true;
        for (AbstractValidate v : validates) {
            valid &= v.validate();
        }
        return valid;
    }
}
