/*
 * Handles clicks in a card entry dialog owned by CardFormPresenter. The confirm button reads each
 * card field from its dialog view and checks required fields, card number, expiry, CVV and
 * patterns through presenter helpers. Values are encrypted with the server's Braintree encryptor
 * when one exists, and each processed field is written back into the confirm form. With no
 * failures it logs and submits the form; otherwise it logs the failed field names, while other
 * buttons cancel the dialog or open the state chooser.
 */
package mp.lib;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braintreegateway.encryption.Braintree;

import mp.lib.model.FieldForm;
import mp.lib.model.Form;

final class CardFormClickListener
  implements View.OnClickListener
{
  private CardFormPresenter presenter;

  CardFormClickListener(CardFormPresenter presenter)
  {
    this.presenter = presenter;
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case 4:
    {
      Form confirm = presenter.getForm("confirm");
      if ((confirm != null) && (presenter.dialog != null) && (confirm instanceof FieldForm))
      {
        // The three arrays are read by the same index and must keep the same length and order;
        // both zip fields read view 1007.
        String[] fieldNames = { "card_holder_name", "card_number", "card_expiration_date", "card_cvv",
            "card_holder_state", "card_holder_zip", "card_holder_zip_numeric", "card_holder_city",
            "card_holder_address" };
        int[] viewIds = { 1001, 1002, 1003, 1004, 1005, 1007, 1007, 1006, 1008 };
        // fields that are encrypted with Braintree before being stored
        boolean[] encrypted = { true, true, true, true, false, false, false, false, false };
        Braintree braintree;
        if (presenter.server != null)
          braintree = presenter.server.getEncryptor();
        else
          braintree = null;
        boolean hasErrors = false;
        String failedFields = "";
        for (int index = 0; index < fieldNames.length; index++)
        {
          Form.Field field = ((FieldForm)confirm).getField(fieldNames[index]);
          // A field the confirm form does not define is skipped without validation.
          if (field == null)
            continue;
          TextView input = presenter.dialog.findViewById(viewIds[index]);
          String value = "";
          if (viewIds[index] == 1005)
          {
            value = presenter.getValue("__state__");
            // an empty state selection ends the validation
            if ((value != null) && (value.equals("")))
              break;
          }
          else if (input != null)
          {
            value = input.getText().toString();
          }
          // An empty card number, expiry or CVV skips the required check and goes to its own
          // validator below.
          if ((TextUtils.isEmpty(value)) && (viewIds[index] != 1003) && (viewIds[index] != 1002) && (viewIds[index] != 1004))
          {
            if (!field.isRequired())
            {
              // An empty optional field is stored with a null value and marked not required.
              confirm.putField(new Form.Field(fieldNames[index], null, false, field.getPattern()));
            }
            else
            {
              if (input != null)
              {
                input.setError(StringResources.get(input.getContext(), "cc_error_required", new String[0]));
                // Only the first failing view takes focus; the validators below also get
                // !hasErrors, so they focus only when nothing failed earlier.
                if (!hasErrors)
                  input.requestFocus();
              }
              failedFields = failedFields + fieldNames[index] + " ";
              hasErrors = true;
            }
          }
          else
          {
            boolean formatFailed;
            if (viewIds[index] == 1003)
            {
              if (!CardFormPresenter.isValidExpiry(input, !hasErrors))
              {
                failedFields = failedFields + fieldNames[index] + " ";
                formatFailed = true;
                hasErrors = true;
              }
              else
              {
                formatFailed = false;
              }
            }
            else if (viewIds[index] == 1002)
            {
              if (!CardFormPresenter.isValidCardNumber(input, !hasErrors))
              {
                failedFields = failedFields + fieldNames[index] + " ";
                formatFailed = true;
                hasErrors = true;
              }
              else
              {
                // Spaces are removed only from a valid number, so "4111 1111" is stored as
                // "41111111"; an invalid number is stored as typed.
                value = value.replace(" ", "");
                formatFailed = false;
              }
            }
            else if (viewIds[index] == 1004)
            {
              if (!CardFormPresenter.isValidCvv(input, !hasErrors))
              {
                failedFields = failedFields + fieldNames[index] + " ";
                formatFailed = true;
                hasErrors = true;
              }
              else
              {
                formatFailed = false;
              }
            }
            else
            {
              formatFailed = false;
            }
            // The pattern is checked only after the format check passed, so one field is never
            // added to failedFields twice.
            if (!formatFailed)
            {
              if (!CardFormPresenter.matchesPattern(input, field.getPattern(), !hasErrors))
              {
                hasErrors = true;
                failedFields = failedFields + fieldNames[index] + " ";
              }
            }
            // The value is stored even when it failed validation; name, number, expiry and CVV are
            // encrypted only when an encryptor exists, and are otherwise kept as plain text.
            String storedValue = (encrypted[index] && (braintree != null)) ? braintree.encrypt(value) : value;
            confirm.putField(new Form.Field(fieldNames[index], storedValue, field.isRequired(), field.getPattern()));
          }
        }
        if (!hasErrors)
        {
          CardFormPresenter.logEvent(presenter, "Confirm clicked");
          presenter.lastEvent = "Add card displayed";
          presenter.submit(confirm);
        }
        else
        {
          // failedFields lists each name followed by a space, for example "card_number card_cvv ".
          presenter.logEvent("Add card declined", failedFields);
        }
      }
      break;
    }
    case 5:
      if (presenter.dialog != null)
        presenter.dialog.cancel();
      break;
    case 1005:
      // The confirm handler reads the state from the presenter value "__state__", not from this
      // view's text.
      presenter.open("fortumo:dialog/state");
      break;
    default:
      break;
    }
  }
}
