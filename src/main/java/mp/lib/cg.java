package mp.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.YearMonth;
import java.util.HashMap;

import mp.lib.model.FieldForm;
import mp.lib.model.Form;

/**
 * The card form's presenter. It builds the "confirm" form and shows the card form dialog j, keeps
 * the picked state, submits the form to the payment server g and records events in the log.
 */
public final class cg
{
  private static final String TAG = "cg";

  private final Activity activity;
  private final FieldForm confirm = new FieldForm();
  private final HashMap<String, String> values = new HashMap<String, String>();
  final PaymentServer g;
  Dialog j;
  String i;

  /**
   * Runs on the UI thread, since it shows the dialog.
   */
  public cg(Activity paramActivity, PaymentServer paramServer)
  {
    this.activity = paramActivity;
    this.g = paramServer;
    this.confirm.putField(new Form.Field("card_holder_name", null, true, "[^0-9]+"));
    this.confirm.putField(new Form.Field("card_number", null, true, "[0-9 ]{12,23}"));
    this.confirm.putField(new Form.Field("card_expiration_date", null, true, "[0-9]{2}/[0-9]{2}"));
    this.confirm.putField(new Form.Field("card_cvv", null, true, "[0-9]{3,4}"));
    this.confirm.putField(new Form.Field("card_holder_state", null, true, ".+"));
    this.confirm.putField(new Form.Field("card_holder_zip", null, true, "[0-9]{5}"));
    this.confirm.putField(new Form.Field("card_holder_zip_numeric", null, false, "[0-9]{5}"));
    this.confirm.putField(new Form.Field("card_holder_city", null, true, ".+"));
    this.confirm.putField(new Form.Field("card_holder_address", null, true, ".+"));

    CardFormClickListener listener = new CardFormClickListener(this);
    LinearLayout layout = new LinearLayout(paramActivity);
    layout.setOrientation(LinearLayout.VERTICAL);
    int[] inputIds = { 1001, 1002, 1003, 1004, 1006, 1007, 1008 };
    String[] hints = { "cc_hint_name", "cc_hint_number", "cc_hint_expiration_date", "cc_hint_cvv", "cc_hint_city",
        "cc_hint_zip", "cc_hint_address" };
    for (int index = 0; index < inputIds.length; index++)
    {
      EditText input = new EditText(paramActivity);
      input.setId(inputIds[index]);
      input.setHint(StringResources.get(paramActivity, hints[index], new String[0]));
      layout.addView(input);
    }
    int[] buttonIds = { 1005, 4, 5 };
    String[] labels = { "cc_state", "cc_confirm", "cc_cancel" };
    for (int index = 0; index < buttonIds.length; index++)
    {
      Button button = new Button(paramActivity);
      button.setId(buttonIds[index]);
      button.setText(StringResources.get(paramActivity, labels[index], new String[0]));
      button.setOnClickListener(listener);
      layout.addView(button);
    }
    ScrollView scroll = new ScrollView(paramActivity);
    scroll.addView(layout);
    this.j = new Dialog(paramActivity);
    this.j.setContentView(scroll);
    this.j.show();
  }

  /**
   * The form of that name, or null.
   */
  final Form h(String paramName)
  {
    return "confirm".equals(paramName) ? this.confirm : null;
  }

  /**
   * A value the presenter holds, or null.
   */
  final String e(String paramKey)
  {
    return this.values.get(paramKey);
  }

  /**
   * Opens the state list for "fortumo:dialog/state". The pick is stored as "__state__" and shown
   * on view 1005.
   */
  final void a(String paramUri)
  {
    if (!"fortumo:dialog/state".equals(paramUri))
      return;
    final String[] states = this.activity.getResources().getStringArray(
        this.activity.getResources().getIdentifier("states", "array", this.activity.getPackageName()));
    new AlertDialog.Builder(this.activity).setItems(states, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialog, int paramWhich)
      {
        cg.this.values.put("__state__", states[paramWhich]);
        ((TextView)cg.this.j.findViewById(1005)).setText(states[paramWhich]);
      }
    }).show();
  }

  /**
   * Submits the form to the payment server, closes the dialog and records the server's answer.
   */
  final void a(Form paramForm)
  {
    String answer = this.g.submit(paramForm);
    this.j.dismiss();
    access$2900(this, answer);
  }

  final void b(String paramEvent, String paramDetail)
  {
    Log.i(TAG, paramEvent + ": " + paramDetail);
  }

  static void access$2900(cg paramcg, String paramEvent)
  {
    Log.i(TAG, paramEvent);
  }

  /**
   * Sets the error text on the failing input, which takes focus when asked. Always false.
   */
  private static boolean fail(TextView paramInput, String paramError, boolean paramFocus)
  {
    paramInput.setError(StringResources.get(paramInput.getContext(), paramError, new String[0]));
    if (paramFocus)
      paramInput.requestFocus();
    return false;
  }

  /**
   * The expiry as MM/YY, not past.
   */
  static boolean d(TextView paramInput, boolean paramFocus)
  {
    String text = paramInput.getText().toString().trim();
    if ((text.matches("(0[1-9]|1[0-2])/[0-9]{2}"))
        && (!YearMonth.of(2000 + Integer.parseInt(text.substring(3)), Integer.parseInt(text.substring(0, 2)))
            .isBefore(YearMonth.now())))
      return true;
    return fail(paramInput, "cc_error_expiration_date", paramFocus);
  }

  /**
   * The card number: digits, spaces allowed, passing the Luhn check.
   */
  static boolean access$3500(TextView paramInput, boolean paramFocus)
  {
    String digits = paramInput.getText().toString().replace(" ", "");
    int sum = 0;
    for (int index = 0; index < digits.length(); index++)
    {
      int digit = digits.charAt(digits.length() - 1 - index) - '0';
      if (index % 2 == 1)
        digit = (digit * 2 > 9) ? digit * 2 - 9 : digit * 2;
      sum += digit;
    }
    if ((digits.matches("[0-9]+")) && (sum % 10 == 0))
      return true;
    return fail(paramInput, "cc_error_card_number", paramFocus);
  }

  /**
   * The CVV: 3 or 4 digits.
   */
  static boolean access$3900(TextView paramInput, boolean paramFocus)
  {
    if (paramInput.getText().toString().matches("[0-9]{3,4}"))
      return true;
    return fail(paramInput, "cc_error_cvv", paramFocus);
  }

  /**
   * The field's pattern. A null input (the state) has no text to check and passes.
   */
  static boolean access$3100(TextView paramInput, String paramPattern, boolean paramFocus)
  {
    if ((paramInput == null) || (paramInput.getText().toString().matches(paramPattern)))
      return true;
    return fail(paramInput, "cc_error_invalid", paramFocus);
  }
}
