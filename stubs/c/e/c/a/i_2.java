// Stand-in for libphonenumber's PhoneNumberUtil under the name the code uses; each member hands on to it.
package c.e.c.a;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class i_2 {
    public enum b_2 {
        E164, INTERNATIONAL, NATIONAL, RFC3966
    }

    private static final i_2 instance = new i_2();

    public static i_2 a() {
        return instance;
    }

    public PhoneNumber a(String numberToParse, String defaultRegion) throws h_2 {
        try {
            return PhoneNumberUtil.getInstance().parse(numberToParse, defaultRegion);
        } catch (NumberParseException e) {
            throw new h_2(e);
        }
    }

    public String a(PhoneNumber number, b_2 format) {
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.valueOf(format.name()));
    }

    public boolean c(PhoneNumber number) {
        return PhoneNumberUtil.getInstance().isValidNumber(number);
    }
}
