/*
 * Shows a list of password rules, each with a name, a required count and a checked flag, and
 * checks a password against them. The caller passes rules to setRules and then calls
 * validatePassword on each edit. That call sets every rule's flag and makes the list redraw.
 * getView then turns each flag into a green check or an error icon, and each name and count into a
 * localized sentence. The rule list is shared rather than copied, so the flags are written onto
 * the caller's own objects.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.NamedCount;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordRuleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until setRules is called.
     */
    private List<NamedCount> rules = new ArrayList<>();

    public PasswordRuleAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<NamedCount> rules) {
        // The list is kept as given. The adapter reads it and writes its checked flags, so changes
        // the caller makes show up on the next redraw.
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NamedCount rule = rules.get(position);

        // Rows are inflated once and their child views are cached in a holder on the tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, null);

            PasswordRuleViewHolder holder = new PasswordRuleViewHolder();
            holder.indicator = (ImageView) convertView.findViewById(R.id.password_rule_indicator);
            holder.text = (TextView) convertView.findViewById(R.id.password_rule_text);
            convertView.setTag(holder);
        }

        PasswordRuleViewHolder holder = (PasswordRuleViewHolder) convertView.getTag();
        if (rule.isChecked()) {
            holder.text.setTextColor(BinderSdkController.getColor2(R.color.password_rule_right));
            holder.indicator.setImageResource(R.drawable.ic_checkmark_green);
        } else {
            holder.text.setTextColor(BinderSdkController.getColor2(R.color.transaction_neutral_border));
            holder.indicator.setImageResource(R.drawable.ic_password_rule_error);
        }

        // Only the five names below get a sentence; any other name leaves the row text empty. For
        // "lowercase", a count of 1 picks the singular string and a count of 2 or more picks the
        // plural.
        String text = "";
        if (rule.getName().equals("character")) {
            text = BinderSdkController.getFormattedString(R.string.Use_x_or_more_characters, rule.getCount());
        } else if (rule.getName().equals("lowercase")) {
            if (rule.getCount() > 1) {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_lower_cases, rule.getCount());
            } else {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_lower_case, rule.getCount());
            }
        } else if (rule.getName().equals("uppercase")) {
            if (rule.getCount() > 1) {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_upper_cases, rule.getCount());
            } else {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_upper_case, rule.getCount());
            }
        } else if (rule.getName().equals("digit")) {
            if (rule.getCount() > 1) {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_numeric_characters, rule.getCount());
            } else {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_numeric_character, rule.getCount());
            }
        } else if (rule.getName().equals("special")) {
            if (rule.getCount() > 1) {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_special_characters, rule.getCount());
            } else {
                text = BinderSdkController.getFormattedString(R.string.At_least_x_special_character, rule.getCount());
            }
        }
        holder.text.setText(text);

        return convertView;
    }

    public boolean validatePassword(String password) {
        int count = 0;
        // Every rule is checked again from scratch on each call, so its flag always reflects the
        // latest password.
        for(NamedCount rule : rules) {
            if (rule.getName().equals("character")) {
                // An empty or null password fails the length rule instead of being measured.
                if(TextUtils.isEmpty(password))
                {
                    rule.setChecked(false);
                } else {
                    rule.setChecked(password.length() >= rule.getCount());
                }
            }

            if (rule.getName().equals("lowercase")) {
                // The pattern needs count matching characters anywhere, not necessarily consecutive.
                // For example, with count 2, both "aXb" and "abX" pass.
                rule.setChecked(Pattern.compile("(?:[a-z][^a-z]*){"+ rule.getCount() + ",}").matcher(password).find());
            }

            // Uses the same counting pattern as for lower case, but over the letters A to Z only.
            if (rule.getName().equals("uppercase")) {
                rule.setChecked(Pattern.compile("(?:[A-Z][^A-Z]*){"+ rule.getCount() + ",}").matcher(password).find());
            }

            if (rule.getName().equals("digit")) {
                rule.setChecked(Pattern.compile("(?:[0-9][^0-9]*){"+ rule.getCount() + ",}").matcher(password).find());
            }

            if (rule.getName().equals("special")) {
                // The summary holds the allowed special characters themselves. Characters that
                // have a meaning inside a character class are escaped so that they match
                // literally.
                String special = rule.getSummary();
                // Backslashes are escaped first, so the backslashes added below are
                // not doubled.
                special = special.replace("\\", "\\\\");
                if(!TextUtils.isEmpty(special)) {
                    if (special.contains("[")) {
                        special = special.replace("[", "\\[");
                    }
                    if (special.contains("]")) {
                        special = special.replace("]", "\\]");
                    }
                    // Left unescaped, "-", "^" and "&" could form a range, a negation or an
                    // intersection inside the class.
                    special = special.replace("-", "\\-");
                    special = special.replace("^", "\\^");
                    special = special.replace("&", "\\&");
                }
                // The summary is used as the body of a character class, counted anywhere. With
                // summary "!@" and count 1, the pattern is "(?:[!@][^!@]*){1,}".
                rule.setChecked(Pattern.compile("(?:[" + special + "][^" + special + "]*){"+ rule.getCount() + ",}").matcher(password).find());
            }

            if(rule.isChecked()) {
                count++;
            }
        }
        // Makes the list redraw so the new flags and icons show.
        notifyDataSetChanged();

        // True only when every rule passed. With no rules, 0 equals 0, so an empty list counts as
        // passing.
        return count == rules.size();
    }

    class PasswordRuleViewHolder {
        TextView text;
        ImageView indicator;
    }
}
