/*
 * A settings screen for the receipt printer. onCreate copies stored values from a shared
 * preferences file into five text fields, two checkboxes and three series of radio buttons. It
 * then shows or hides linearLayout5, 6 and 7 to match the chosen interface, and a listener on
 * radioGroup0 keeps that visibility in step as the user switches. The accept handler turns the
 * checked radios back into integer codes and writes every setting in one commit. The test handler
 * builds a short job from the header text through Print and passes it with the preferences to
 * cutpaper.
 */
package beltavel.apps.poslite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Printer extends Activity {
    // VID:PID de la impresora USB
    private final static int VID = 0x1CBE;  
    private final static int PID = 0x0002;

    public static Psetup sUsbController;

    static String servertitle;

    EditText editText1, editText2, editText3, editText4, editText5;
    CheckBox checkBox1, checkBox2;
    RadioButton radio0, radio1, radio2, radio3, radio4, radio5, radio6, radio7,
            radio20, radio21, radio22;
    RadioGroup radioGroup0;
    SharedPreferences pref;
    SharedPreferences.Editor prefed;
    Button button1;
    View linearLayout5, linearLayout6, linearLayout7, scrollView1,
            relativeLayout1;
    /**
     * In this class only the test handler uses this, and it clears the buffer before each test
     * job.
     */
    private Print mprint = new Print();

    String canvasprint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);
        editText4 = (EditText) findViewById(R.id.editText4);
        editText5 = (EditText) findViewById(R.id.editText5);

        linearLayout5 = findViewById(R.id.linearLayout5);
        linearLayout6 = findViewById(R.id.linearLayout6);
        linearLayout7 = findViewById(R.id.linearLayout7);
        relativeLayout1 = findViewById(R.id.relativeLayout1);
        scrollView1 = findViewById(R.id.scrollView1);

        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);

        radioGroup0 = (RadioGroup) findViewById(R.id.radioGroup0);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        radio5 = (RadioButton) findViewById(R.id.radio5);
        radio6 = (RadioButton) findViewById(R.id.radio6);
        radio7 = (RadioButton) findViewById(R.id.radio7);
        radio20 = (RadioButton) findViewById(R.id.radio20);
        radio21 = (RadioButton) findViewById(R.id.radio21);
        radio22 = (RadioButton) findViewById(R.id.radio22);

        // This is the name Android's PreferenceManager gives the package's default preferences, so
        // these keys are shared with any code that reads the default preferences.
        pref = getSharedPreferences("beltavel.apps.poslite_preferences",
                MODE_PRIVATE);

        // Only a stored true is pushed to a box; a stored false leaves the box in whatever state
        // the layout gives it.
        if (pref.getBoolean("pw57mm", false)) {
            checkBox1.setChecked(true);
        }
        if (pref.getBoolean("printdocs", true)) {
            checkBox2.setChecked(true);
        }
        // The defaults apply only when a key has never been saved; Accept writes all five strings
        // back.
        editText1.setText(pref.getString("printerip", "192.168.1.66"));
        editText2.setText(pref.getString("printerport", "9100"));
        editText3.setText(pref.getString("printerhdr", "ENCABEZADO"));
        editText4.setText(pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
        editText5.setText(pref.getString("printerbd", "00:19:01:30:68:5D"));
        // Interface code 1 is radio0 with all three rows hidden, 2 is radio1 with rows 5 and 7 and
        // focus on the IP field, and 3 is radio2 with row 6 and focus on editText5. A value
        // outside 1..3 matches no case, so the radios and rows keep their layout state.
        switch (pref.getInt("printerif", 1)) {
        case 1:
            radio0.setChecked(true);
            linearLayout5.setVisibility(View.GONE);
            linearLayout6.setVisibility(View.GONE);
            linearLayout7.setVisibility(View.GONE);
            break;
        case 2:
            radio1.setChecked(true);
            linearLayout5.setVisibility(View.VISIBLE);
            linearLayout6.setVisibility(View.GONE);
            linearLayout7.setVisibility(View.VISIBLE);
            editText1.requestFocus();
            break;
        case 3:
            radio2.setChecked(true);
            linearLayout5.setVisibility(View.GONE);
            linearLayout6.setVisibility(View.VISIBLE);
            linearLayout7.setVisibility(View.GONE);
            editText5.requestFocus();
            break;
        }
        // Codes 1..5 map in order to radio3..radio7; OnClickBtnAccept applies the reverse of this
        // mapping, so the two must change together.
        switch (pref.getInt("printermod", 1)) {
        case 1:
            radio3.setChecked(true);
            break;
        case 2:
            radio4.setChecked(true);
            break;
        case 3:
            radio5.setChecked(true);
            break;
        case 4:
            radio6.setChecked(true);
            break;
        case 5:
            radio7.setChecked(true);
            break;
        }
        // Codes 1..3 map to radio20..radio22, the same order Accept uses when it saves.
        switch (pref.getInt("justif", 1)) {
        case 1:
            radio20.setChecked(true);
            break;
        case 2:
            radio21.setChecked(true);
            break;
        case 3:
            radio22.setChecked(true);
            break;
        }
        // This repeats the visibility rules of the printerif switch above, so edit both together.
        // The setChecked calls above run before the listener is attached, so they don't trigger
        // it.
        radioGroup0
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        if (radio0.isChecked()) {
                            linearLayout5.setVisibility(View.GONE);
                            linearLayout6.setVisibility(View.GONE);
                            linearLayout7.setVisibility(View.GONE);

                        }
                        if (radio1.isChecked()) {
                            linearLayout5.setVisibility(View.VISIBLE);
                            linearLayout6.setVisibility(View.GONE);
                            linearLayout7.setVisibility(View.VISIBLE);
                            editText1.requestFocus();
                        }
                        if (radio2.isChecked()) {
                            linearLayout5.setVisibility(View.GONE);
                            linearLayout6.setVisibility(View.VISIBLE);
                            linearLayout7.setVisibility(View.GONE);
                            editText5.requestFocus();
                        }

                    }
                });
    }

    /**
     * Only the header text is taken from the screen. Every other setting reaches cutpaper through
     * pref, which holds the last committed values, so unsaved edits to the address or interface
     * are not used by a test.
     */
    public void onClickBtnTest(View view) {
        pref = getSharedPreferences("beltavel.apps.poslite_preferences",
                MODE_PRIVATE);

        mprint.clearcp();
        mprint.addtext(1, editText3.getText().toString());
        mprint.printbl(4);
        mprint.cutpaper(this, pref, true);
    }

    /**
     * Any view's window token works here, since all fields share the activity window; the screen
     * closes without saving.
     */
    public void onClickBtnCancel(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        finish();
    }

    /**
     * Within each series a later checked button overwrites the code, and with none checked the
     * code stays 1. For example, with radio5 checked pm becomes 3.
     */
    public void OnClickBtnAccept(View view) {

        int pif = 1;
        if (radio0.isChecked())
            pif = 1;
        if (radio1.isChecked())
            pif = 2;
        if (radio2.isChecked())
            pif = 3;
        int pm = 1;
        if (radio3.isChecked())
            pm = 1;
        if (radio4.isChecked())
            pm = 2;
        if (radio5.isChecked())
            pm = 3;
        if (radio6.isChecked())
            pm = 4;
        if (radio7.isChecked())
            pm = 5;
        int pj = 1;
        if (radio20.isChecked())
            pj = 1;
        if (radio21.isChecked())
            pj = 2;
        if (radio22.isChecked())
            pj = 3;
        // The screen stays open after saving, because nothing here calls finish.
        prefed = pref.edit();
        prefed.putInt("printerif", pif);
        prefed.putInt("printermod", pm);
        prefed.putInt("justif", pj);
        prefed.putBoolean("pw57mm", checkBox1.isChecked());
        prefed.putBoolean("printdocs", checkBox2.isChecked());
        prefed.putString("printerbd", editText5.getText().toString());
        prefed.putString("printerip", editText1.getText().toString());
        prefed.putString("printerport", editText2.getText().toString());
        prefed.putString("printerhdr", editText3.getText().toString());
        prefed.putString("printerftr", editText4.getText().toString());
        // commit writes synchronously and returns only after the values are stored, so a Test
        // pressed next already sees them.
        prefed.commit();

    }

}
