/*
 * Holds a banner message mapped by Gson from JSON keys bg-color, font-color, en, ru and ua, and
 * paints it into a given layout. updateUI applies the two colors, each falling back to an app
 * color resource when the JSON string does not parse. It chooses the text from
 * FonApplication.Lang, falling back to English, and hides the layout when no text remains.
 */
package ru.pelvaFen.net.entities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

public class Warning {

    public String getRu() {
        return ru;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public String getUa() {
        return ua;
    }

    public String getEn() {
        return en;
    }

    @SerializedName("bg-color")
    public String bgColor;

    @SerializedName("font-color")
    public String fontColor;

    @SerializedName("en")
    public String en;

    @SerializedName("ru")
    public String ru;

    @SerializedName("ua")
    public String ua;

    /**
     * Does nothing if either argument is null. errorHost must contain a TextView with id
     * error_text, because the lookup result is used without a check.
     */
    public void updateUI(FragmentActivity activity, LinearLayout errorHost){
        if(activity != null && errorHost != null) {
            int c = ContextCompat.getColor(activity, R.color.bg_error_red);
            // Color.parseColor throws on a string it cannot read; any exception is caught, so the
            // resource red set just above stays in place.
            try{
                c = Color.parseColor(bgColor);
            }catch (Exception ex){
                ex.printStackTrace();
            };
            errorHost.setBackgroundColor(c);

            c = ContextCompat.getColor(activity, R.color.white);
            try{
                // Same fallback for the text color, which keeps white when font-color cannot be
                // parsed.
                c = Color.parseColor(fontColor);
            }catch (Exception ex){
                ex.printStackTrace();
            };

            TextView txtError = errorHost.findViewById(R.id.error_text);
            txtError.setTextColor(c);
            String text;
            if (FonApplication.Lang.equalsIgnoreCase("en")) {
                text = getEn();
            } else if (FonApplication.Lang.equalsIgnoreCase("uk")) {
                text = getUa();
            } else if (FonApplication.Lang.equalsIgnoreCase("ru")) {
                text = getRu();
            } else {
                text = null;
            }
            // An empty or missing localized text, or a language with no branch above such as "de",
            // falls back to the English text.
            if(TextUtils.isEmpty(text)){
                text = getEn();
            }
            // When the English text is empty too, the whole host is hidden rather than shown
            // blank.
            if(TextUtils.isEmpty(text)){
                errorHost.setVisibility(View.GONE);
            } else {
                txtError.setText(text);
                errorHost.setVisibility(View.VISIBLE);
            }
        }
    }
}
