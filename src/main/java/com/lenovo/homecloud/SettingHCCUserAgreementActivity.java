/*
 * Shows the user agreement in a text view and reloads it on every resume. loadAgreement picks an
 * asset file name from the locale prefix, and readAssetText reads that whole asset as UTF-8 text.
 * initViews also lets the inherited title wrap onto several lines.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SettingHCCUserAgreementActivity extends BaseActivity {

    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_hcc_user_agreement);
        setupTitleBar(getString(R.string.lenovo_user_agreement_title), R.drawable.back_button_selector, 0);
        initViews();
    }

    private void initViews() {
        agreementText = (TextView) findViewById(R.id.setting_lenovo_user_agreement);
        // title comes from BaseActivity. Allowing multiple lines with extra spacing lets a long
        // agreement title wrap instead of staying on one line.
        title.setSingleLine(false);
        title.setLineSpacing(getResources().getDimension(R.dimen.common_title_text_space_extra_setting), 1.1f);
    }

    public static String loadAgreement(Context context){

        // Locale.toString gives forms such as "zh_CN" or "en_US". Prefixes are tested in order, so
        // "zh_CN" is checked before the other "zh_" locales. "cs" is matched without an
        // underscore, and any unmatched locale gets the same file as "en_".
        String localeCode = context.getResources().getConfiguration().locale.toString();
        String agreement = "";
        if (localeCode.startsWith("zh_")){
            if (localeCode.startsWith("zh_CN"))
                agreement = readAssetText(context, "2051.txt");
            else
                agreement = readAssetText(context, "1028.txt");
        } else if (localeCode.startsWith("en_"))
            agreement = readAssetText(context, "1033.txt");
        else if (localeCode.startsWith("de_"))
            agreement = readAssetText(context, "1031.txt");
        else if (localeCode.startsWith("fr_"))
            agreement = readAssetText(context, "1036.txt");
        else if (localeCode.startsWith("ru_"))
            agreement = readAssetText(context, "1049.txt");
        else if (localeCode.startsWith("es_"))
            agreement = readAssetText(context, "3082.txt");
        else if (localeCode.startsWith("cs"))
            agreement = readAssetText(context, "1029.txt");
        else
            agreement = readAssetText(context, "1033.txt");

        return agreement;
    }


    /**
     * Reads the asset in 1024-byte chunks into memory, then decodes it as UTF-8. An IOException,
     * such as a missing file, returns "". Both streams are closed in finally, each in its own try,
     * so a failure closing one does not skip the other.
     */
    public static String readAssetText(Context context, String filename) {
        String result = "";
        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            is = context.getResources().getAssets().open(filename);
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            while ((hasRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, hasRead);
            }
            // decode the bytes as UTF-8
            result = EncodingUtils.getString(os.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // a missing or unreadable asset yields an empty text
        } finally {
            if (os != null) {
                try { os.close(); } catch(Exception e) {}
            }
            if (is != null) {
                try { is.close(); } catch(Exception e) {}
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        // The agreement is read from assets again on every resume.
        agreementText.setText(loadAgreement(this));
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            default:
                break;
        }
    }

}
