/*
 * Shows a password field with a live checklist of rules and reports through a listener whether the
 * typed password meets all of them. setPasswordRuleVos turns a JsonWrapper into a list of
 * NamedCount rules. Each rule is kept only when its count is positive. The RecyclerView adapter
 * and checkRules share that list. Every edit to the field, and every new rule set, runs
 * checkRules. It marks each rule checked or not, redraws the list, and calls onPasswordValid only
 * when every rule passes, otherwise onPasswordInvalid. With no rules, nothing is marked and the
 * listener is not called.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.vo.NamedCount;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MXPasswordView extends FrameLayout implements TextWatcher {

    private BrandingTextInputLayout textInputLayout;
    private EditText passwordEdit;
    /**
     * Receives the result of each checkRules run that has at least one rule. It may stay null, in
     * which case results are only shown in the checklist.
     */
    private OnPasswordVerifyListener verifyListener;

    /**
     * Rules in the order character, lowercase, uppercase, digit, special, as built by
     * setPasswordRuleVos. The index in this list is the row position. Each NamedCount's checked
     * flag is rewritten by checkRules and read by the adapter.
     */
    private List<NamedCount> passwordRules = new ArrayList<>();

    private PasswordRuleAdapter ruleAdapter;

    /**
     * Called from checkRules on every edit, so either method may fire many times in a row, once
     * per keystroke.
     */
    public interface OnPasswordVerifyListener {
        void onPasswordValid();

        void onPasswordInvalid();
    }

    public MXPasswordView(@NonNull Context context) {
        super(context);

        initView(context);
    }

    public MXPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public MXPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and wires up the field. The view itself is the
     * TextWatcher, so typing reaches checkRules, and losing focus hides the soft keyboard. The
     * adapter is created here, so ruleAdapter is null only until this method finishes.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.password_rule_layout, this);

        textInputLayout = (BrandingTextInputLayout) rootView.findViewById(R.id.textInputLayout);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AppUiUtils.hideSoftKeyboard(getContext(), passwordEdit);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.password_rule_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ruleAdapter = new PasswordRuleAdapter();
        recyclerView.setAdapter(ruleAdapter);
    }

    public void setHintText(String text) {
        if (textInputLayout != null) {
            textInputLayout.setHint(text);
        }
    }

    /**
     * Returns the current text, or an empty string if the field is null. setPasswordRuleVos uses
     * this to recheck a password typed before the rules arrived.
     */
    public String getPassword() {
        if (passwordEdit != null) {
            return passwordEdit.getText().toString();
        }

        return "";
    }

    public void setOnPasswordVerifyListener(OnPasswordVerifyListener listener) {
        this.verifyListener = listener;
    }

    /**
     * A null wrapper changes nothing and keeps the old rules. Otherwise the list is cleared and
     * rebuilt, and a key that is missing, or whose count is zero or less, adds no rule. For
     * example, {"character":8,"digit":0} gives a single rule of at least 8 characters.
     */
    public void setPasswordRuleVos(JsonWrapper wrapper) {
        if (wrapper != null) {
            passwordRules.clear();
            if (wrapper.has("character")) {
                NamedCount count = new NamedCount("character", wrapper.getInt("character"));
                if (count.getCount() > 0) {
                    passwordRules.add(count);
                }
            }

            if (wrapper.has("lowercase")) {
                NamedCount count = new NamedCount("lowercase", wrapper.getInt("lowercase"));
                if (count.getCount() > 0) {
                    passwordRules.add(count);
                }
            }

            if (wrapper.has("uppercase")) {
                NamedCount count = new NamedCount("uppercase", wrapper.getInt("uppercase"));
                if (count.getCount() > 0) {
                    passwordRules.add(count);
                }
            }

            if (wrapper.has("digit")) {
                NamedCount count = new NamedCount("digit", wrapper.getInt("digit"));
                if (count.getCount() > 0) {
                    passwordRules.add(count);
                }
            }

            // The special rule also needs a non-blank special_characters string, stored as the
            // rule's summary. checkRules builds a regex character class from that string, so a
            // rule without characters is never added.
            if (wrapper.has("special") && wrapper.has("special_characters")
                    && !InputValidator.isBlank(wrapper.getString("special_characters"))) {
                NamedCount count = new NamedCount("special", wrapper.getInt("special"), wrapper.getString("special_characters"));
                if (count.getCount() > 0) {
                    passwordRules.add(count);
                }
            }

            // The checklist is redrawn and a password typed before the rules came is checked against them.
            if (ruleAdapter != null) {
                ruleAdapter.notifyDataSetChanged();
            }
            checkRules(getPassword());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rules are rechecked on every change, so the listener hears about each keystroke.
        checkRules(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    // /////////////////////////////// Inner classes /////////////////////////////////////////////////////

    private class RuleViewHolder extends RecyclerView.ViewHolder {

        private ImageView indicatorView;
        private TextView ruleTextView;

        public RuleViewHolder(View itemView) {
            super(itemView);

            indicatorView = (ImageView) itemView.findViewById(R.id.password_rule_indicator);
            ruleTextView = (TextView) itemView.findViewById(R.id.password_rule_text);
        }
    }

    /**
     * Rows come straight from passwordRules, so the adapter must be notified after the list or any
     * checked flag changes, which setPasswordRuleVos and checkRules both do.
     */
    private class PasswordRuleAdapter extends RecyclerView.Adapter<RuleViewHolder> {

        @Override
        public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_password_rule_item, parent, false);
            RuleViewHolder holder = new RuleViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RuleViewHolder holder, int position) {
            // A checked rule gets the right-rule color and tick image; an unchecked one gets the
            // neutral color and error image.
            NamedCount count = passwordRules.get(position);
            if (count.isChecked()) {
                holder.ruleTextView.setTextColor(BinderSdkController.getColor2(R.color.password_rule_right));
                holder.indicatorView.setImageResource(R.drawable.pssword_rule_right);
            } else {
                holder.ruleTextView.setTextColor(BinderSdkController.getColor2(R.color.transaction_neutral_border));
                holder.indicatorView.setImageResource(R.drawable.password_rule_error);
            }

            // The text is picked by rule name, using a plural string when the count is above 1 and
            // the singular one at exactly 1. For example, a digit count of 2 uses
            // At_least_x_numeric_characters. The character rule has one string for all counts, and
            // any other name leaves the text empty.
            String ruleText = "";
            if (count.getName().equals("character")) {
                ruleText = BinderSdkController.getFormattedString(R.string.Use_x_or_more_characters, count.getCount());
            } else if (count.getName().equals("lowercase")) {
                if (count.getCount() > 1) {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_lower_cases, count.getCount());
                } else {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_lower_case, count.getCount());
                }
            } else if (count.getName().equals("uppercase")) {
                if (count.getCount() > 1) {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_upper_cases, count.getCount());
                } else {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_upper_case, count.getCount());
                }
            } else if (count.getName().equals("digit")) {
                if (count.getCount() > 1) {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_numeric_characters, count.getCount());
                } else {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_numeric_character, count.getCount());
                }
            } else if (count.getName().equals("special")) {
                if (count.getCount() > 1) {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_special_characters, count.getCount());
                } else {
                    ruleText = BinderSdkController.getFormattedString(R.string.At_least_x_special_character, count.getCount());
                }
            }

            holder.ruleTextView.setText(ruleText);
        }

        @Override
        public int getItemCount() {
            return passwordRules.size();
        }

    }

    /**
     * Sets each rule's checked flag from the password and counts the passes, then redraws the list
     * and tells the listener the outcome. password must be non-null; onTextChanged and getPassword
     * always pass a string.
     */
    public void checkRules(@NonNull final String password) {
        if (passwordRules.size() > 0) {
            int passCount = 0;
            for (NamedCount passwordRuleVo : passwordRules) {
                if (passwordRuleVo.getName().equals("character")) {
                    // Length is the number of Java chars, so "abcdefgh" passes a count of 8 and
                    // "abcdefg" fails.
                    if (TextUtils.isEmpty(password)) {
                        passwordRuleVo.setChecked(false);
                    } else {
                        passwordRuleVo.setChecked(password.length() >= passwordRuleVo.getCount());
                    }
                }

                if (passwordRuleVo.getName().equals("lowercase")) {
                    // The lookahead, tried from the start, needs count lowercase letters anywhere
                    // in the text, with anything between them. For count 2, "aB1c" passes on a and
                    // c, while "aB1C" fails. Only a to z count, so accented letters do not.
                    Pattern pattern = Pattern.compile("(?=(?:.*?[a-z]){" + passwordRuleVo.getCount() + "})");
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setChecked(matcher.find());
                }

                if (passwordRuleVo.getName().equals("uppercase")) {
                    // Counts A to Z the same way as the lowercase rule.
                    Pattern pattern = Pattern.compile("(?=(?:.*?[A-Z]){" + passwordRuleVo.getCount() + "})");
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setChecked(matcher.find());
                }

                if (passwordRuleVo.getName().equals("digit")) {
                    // Counts digits the same way; \d without flags matches only 0 to 9.
                    Pattern pattern = Pattern.compile("(?=(?:.*?\\d){" + passwordRuleVo.getCount() + "})");
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setChecked(matcher.find());
                }

                if (passwordRuleVo.getName().equals("special")) {
                    // The backslash is escaped first so the backslashes added for ^, - and & are
                    // not doubled afterwards. For example, the summary "-\" becomes "\-\\".
                    String specialWord = passwordRuleVo.getSummary().replace("\\", "\\\\")
                            .replace("^", "\\^").replace("-", "\\-").replace("&", "\\&");
                    // [ and ] are escaped so they sit in the class as literals instead of opening
                    // a nested class or closing it early.
                    if (!TextUtils.isEmpty(specialWord)) {
                        if (specialWord.contains("[")) {
                            specialWord = specialWord.replace("[", "\\[");
                        }

                        if (specialWord.contains("]")) {
                            specialWord = specialWord.replace("]", "\\]");
                        }
                    }
                    // The escaped characters form a class. With characters "!@" and count 1, the
                    // pattern is (?=(?:.*?[!@]){1}). Other class metacharacters such as "^", "-"
                    // and "&" are escaped too, so every character is matched literally.
                    Pattern pattern = Pattern.compile("(?=(?:.*?[" + specialWord + "]){" + passwordRuleVo.getCount() + "})");
                    Matcher matcher = pattern.matcher(password);
                    passwordRuleVo.setChecked(matcher.find());
                }

                // Each rule has one of the five names handled above, so every flag counted here
                // was set in this run.
                if (passwordRuleVo.isChecked()) {
                    passCount++;
                }
            }

            // The flags changed, so the rows are rebound to show the new ticks.
            if (ruleAdapter != null) {
                ruleAdapter.notifyDataSetChanged();
            }

            if (verifyListener != null) {
                // One failing rule is enough to report invalid.
                if (passCount == passwordRules.size()) {
                    verifyListener.onPasswordValid();
                } else {
                    verifyListener.onPasswordInvalid();
                }
            }
        }
    }
}
