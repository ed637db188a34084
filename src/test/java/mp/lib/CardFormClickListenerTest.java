/*
 * Exercises the card dialog through its real views. Each test opens a CardFormPresenter on a fresh
 * activity, fills inputs by id and clicks buttons. It then checks the presenter, what the
 * PaymentServer received and the lines logged under the presenter's tag.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.braintreegateway.encryption.Braintree;
import com.jalrorel.game.tinybangstory.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import mp.lib.model.FieldForm;

@RunWith(RobolectricTestRunner.class)
public class CardFormClickListenerTest {
	private Main main;
	private PaymentServer server;
	private CardFormPresenter presenter;

	@Before
	public void openForm() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		server = new PaymentServer();
		presenter = new CardFormPresenter(main, server);
	}

	private TextView view(int id) {
		return presenter.dialog.findViewById(id);
	}

	private void fill(String name, String number) {
		view(1001).setText(name);
		view(1002).setText(number);
		// 12/99 is far enough ahead to pass the expiry check, and the other values match their
		// fields' patterns.
		view(1003).setText("12/99");
		view(1004).setText("123");
		view(1006).setText("Springfield");
		view(1007).setText("12345");
		view(1008).setText("1 Main St");
	}

	private void pickState(int index) {
		// Clicking 1005 opens the state list, which is then the latest alert dialog.
		view(1005).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CardFormPresenter"))
			events.add(item.msg);
		return events;
	}

	@Test
	public void confirmSubmitsTheEncryptedCardToTheServer() {
		fill("Jo Doe", "4111 1111 1111 1111");
		pickState(4);
		view(4).performClick();

		// Index 4 of the states array is CA.
		assertEquals("CA", presenter.getValue("__state__"));
		assertEquals("Add card displayed", presenter.lastEvent);
		assertFalse(presenter.dialog.isShowing());
		assertEquals(List.of("Confirm clicked", "Payment declined"), events());
		// The server receives the number with its spaces removed, while the form's card_number
		// value is stored starting with the Braintree prefix.
		assertEquals("4111111111111111", server.received.get("card_number"));
		assertEquals("12/99", server.received.get("card_expiration_date"));
		assertEquals("123", server.received.get("card_cvv"));
		assertEquals("CA", server.received.get("card_holder_state"));
		assertTrue(((FieldForm) presenter.getForm("confirm")).getField("card_number").value.startsWith(Braintree.PREFIX));
	}

	@Test
	public void confirmWithErrorsMarksTheInputsAndSubmitsNothing() {
		// An empty name, a number that fails the Luhn check and no picked state give three errors.
		fill("", "4111 1111 1111 1112");
		view(4).performClick();

		assertEquals(main.getString(com.jalrorel.game.tinybangstory.R.string.cc_error_required), view(1001).getError().toString());
		// The name input, the first one to fail, takes focus.
		assertTrue(view(1001).isFocused());
		assertEquals(main.getString(com.jalrorel.game.tinybangstory.R.string.cc_error_card_number), view(1002).getError().toString());
		assertNull(presenter.lastEvent);
		assertTrue(server.received.isEmpty());
		// The declined line names the failing fields in the form's order, each followed by a
		// space, and nothing reaches the server.
		assertEquals(List.of("Add card declined: card_holder_name card_number card_holder_state "), events());
	}

	@Test
	public void cancelClosesTheForm() {
		view(5).performClick();

		assertFalse(presenter.dialog.isShowing());
	}

	@Test
	public void cardChecksRejectPastExpiryShortCvvAndPassANullInput() {
		TextView input = new TextView(main);
		// 01/20 is past, 12 is too short for a CVV, and a null input passes any pattern.
		input.setText("01/20");
		assertFalse(CardFormPresenter.isValidExpiry(input, false));
		input.setText("12");
		assertFalse(CardFormPresenter.isValidCvv(input, false));
		assertTrue(CardFormPresenter.matchesPattern(null, "[0-9]+", false));
	}
}
