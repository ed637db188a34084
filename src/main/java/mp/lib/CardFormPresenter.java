/*
 * Builds the card dialog in code and holds the state its click listener works on. The constructor
 * fills the confirm form with one field per card value, lays out seven text inputs and three
 * buttons that share one CardFormClickListener, and shows the dialog at once. open fills the state
 * pick, which lives in values rather than in an input, and submit hands a form to PaymentServer
 * and closes the dialog. The static checks each take an input and a focus flag and, on failure,
 * mark that input and return false.
 */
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
 * The card form's presenter. It builds the "confirm" form and shows the card form dialog, keeps
 * the picked state, submits the form to the payment server and records events in the log.
 */
public final class CardFormPresenter
{
  private static final String TAG = "CardFormPresenter";

  private final Activity activity;
  /**
   * Fields keep the order they are put in below, since Form stores them in a LinkedHashMap; only
   * card_holder_zip_numeric is not required.
   */
  private final FieldForm confirm = new FieldForm();
  private final HashMap<String, String> values = new HashMap<String, String>();
  /**
   * server, dialog and lastEvent are package-private, so other mp.lib classes and the tests can
   * reach them.
   */
  final PaymentServer server;
  Dialog dialog;
  String lastEvent;

  /**
   * Runs on the UI thread, since it shows the dialog.
   */
  public CardFormPresenter(Activity activity, PaymentServer server)
  {
    this.activity = activity;
    this.server = server;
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
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    // inputIds and hints are paired by index, so 1001 takes the name hint and 1008 the address
    // hint; 1005 is absent here because it is the state button below.
    int[] inputIds = { 1001, 1002, 1003, 1004, 1006, 1007, 1008 };
    String[] hints = { "cc_hint_name", "cc_hint_number", "cc_hint_expiration_date", "cc_hint_cvv", "cc_hint_city",
        "cc_hint_zip", "cc_hint_address" };
    for (int index = 0; index < inputIds.length; index++)
    {
      EditText input = new EditText(activity);
      input.setId(inputIds[index]);
      input.setHint(StringResources.get(activity, hints[index], new String[0]));
      layout.addView(input);
    }
    // Buttons 1005, 4 and 5 carry the state, confirm and cancel labels, and all report to the same
    // listener.
    int[] buttonIds = { 1005, 4, 5 };
    String[] labels = { "cc_state", "cc_confirm", "cc_cancel" };
    for (int index = 0; index < buttonIds.length; index++)
    {
      Button button = new Button(activity);
      button.setId(buttonIds[index]);
      button.setText(StringResources.get(activity, labels[index], new String[0]));
      button.setOnClickListener(listener);
      layout.addView(button);
    }
    // Wrapping the column in a ScrollView lets it scroll when it is taller than the dialog.
    ScrollView scroll = new ScrollView(activity);
    scroll.addView(layout);
    this.dialog = new Dialog(activity);
    this.dialog.setContentView(scroll);
    this.dialog.show();
  }

  /**
   * The form of that name, or null.
   */
  final Form getForm(String name)
  {
    return "confirm".equals(name) ? this.confirm : null;
  }

  /**
   * A value the presenter holds, or null.
   */
  final String getValue(String key)
  {
    return this.values.get(key);
  }

  /**
   * Opens the state list for "fortumo:dialog/state". The pick is stored as "__state__" and shown
   * on view 1005.
   */
  final void open(String uri)
  {
    if (!"fortumo:dialog/state".equals(uri))
      return;
    // The states string-array is looked up by name at run time; the picked index indexes the same
    // array, so the stored text is exactly the entry shown.
    final String[] states = this.activity.getResources().getStringArray(
        this.activity.getResources().getIdentifier("states", "array", this.activity.getPackageName()));
    new AlertDialog.Builder(this.activity).setItems(states, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        CardFormPresenter.this.values.put("__state__", states[which]);
        ((TextView)CardFormPresenter.this.dialog.findViewById(1005)).setText(states[which]);
      }
    }).show();
  }

  /**
   * Submits the form to the payment server, closes the dialog and records the server's answer.
   */
  final void submit(Form form)
  {
    String answer = this.server.submit(form);
    // The dialog is dismissed whatever the answer is, and the answer is logged afterwards.
    this.dialog.dismiss();
    logEvent(this, answer);
  }

  final void logEvent(String event, String detail)
  {
    Log.i(TAG, event + ": " + detail);
  }

  /**
   * Logs the bare event text under the same tag, unlike the two-argument form, which appends ': '
   * and the detail.
   */
  static void logEvent(CardFormPresenter presenter, String event)
  {
    Log.i(TAG, event);
  }

  /**
   * Sets the error text on the failing input, which takes focus when asked. Always false.
   */
  private static boolean fail(TextView input, String error, boolean focus)
  {
    // The error text comes from the string resource named by error, so each error key must exist
    // among the app's strings.
    input.setError(StringResources.get(input.getContext(), error, new String[0]));
    if (focus)
      input.requestFocus();
    return false;
  }

  /**
   * The expiry as MM/YY, not past.
   */
  static boolean isValidExpiry(TextView input, boolean focus)
  {
    String text = input.getText().toString().trim();
    // The pattern check runs first and short-circuits, so parseInt only ever sees two digits.
    // 12/99 becomes year 2099, month 12, and passes. 01/20 becomes year 2020, month 1, which the
    // tests expect to fail as past. The current month itself passes, since only isBefore rejects.
    if ((text.matches("(0[1-9]|1[0-2])/[0-9]{2}"))
        && (!YearMonth.of(2000 + Integer.parseInt(text.substring(3)), Integer.parseInt(text.substring(0, 2)))
            .isBefore(YearMonth.now())))
      return true;
    return fail(input, "cc_error_expiration_date", focus);
  }

  /**
   * The card number: digits, spaces allowed, passing the Luhn check.
   */
  static boolean isValidCardNumber(TextView input, boolean focus)
  {
    // Luhn sum: counting from the right, every second digit is doubled, and 9 is taken off any
    // double above 9. For 4111 1111 1111 1111 the eight undoubled ones give 8, seven doubled ones
    // give 14 and the doubled 4 gives 8, for a total of 30, which passes. Ending the number in 2
    // gives 31, which fails.
    String digits = input.getText().toString().replace(" ", "");
    int sum = 0;
    for (int index = 0; index < digits.length(); index++)
    {
      int digit = digits.charAt(digits.length() - 1 - index) - '0';
      if (index % 2 == 1)
        digit = (digit * 2 > 9) ? digit * 2 - 9 : digit * 2;
      sum += digit;
    }
    // The digits-only check comes after the sum, so a non-digit's value never decides the result;
    // an empty input sums to 0 but fails the pattern.
    if ((digits.matches("[0-9]+")) && (sum % 10 == 0))
      return true;
    return fail(input, "cc_error_card_number", focus);
  }

  /**
   * The CVV: 3 or 4 digits.
   */
  static boolean isValidCvv(TextView input, boolean focus)
  {
    if (input.getText().toString().matches("[0-9]{3,4}"))
      return true;
    return fail(input, "cc_error_cvv", focus);
  }

  /**
   * The field's pattern. A null input (the state) has no text to check and passes.
   */
  static boolean matchesPattern(TextView input, String pattern, boolean focus)
  {
    // String.matches requires the whole text to match, not just part of it.
    if ((input == null) || (input.getText().toString().matches(pattern)))
      return true;
    return fail(input, "cc_error_invalid", focus);
  }
}
