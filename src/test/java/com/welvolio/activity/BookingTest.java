/*
 * Books a vendor through BookAddActivity, BookDetailActivity and BookListActivity against the
 * BackendStub rule. form() signs a planner in, registers the host being booked, opens the add form
 * for that host and fills the total and deposit fields. Each test then taps through the screens
 * and checks the backend's records and calls, the toasts and the next started activity.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Book a vendor (full payment or deposit), and the deposit rules of the form. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Set by a field initializer, so each test instance gets its own BackendStub.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * The host's token and name reach the form only through the Intent extras. An empty deposit
     * string leaves the deposit field blank, which the deposit-rule test relies on.
     */
    private BookAddActivity form(String total, String deposit) {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        PeopleSession.user(backend, "host-1", "王主持", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAddActivity.class)
                .putExtra("userAccessToken", "host-1").putExtra("name", "王主持");
        BookAddActivity form = Robolectric.buildActivity(BookAddActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.edtTotalPrice)).setText(total);
        ((EditText) form.findViewById(R.id.edtOrderPrice)).setText(deposit);
        return form;
    }

    @Test
    public void fullPaymentBookingOpensItsDetail() {
        BookAddActivity form = form("5000", "");
        // Tapping tvType2 gives a booking stored with type "2". The deposit tests never tap it,
        // and their order tap leads to a deposit check or a payment sheet instead.
        form.findViewById(R.id.tvType2).performClick();
        form.findViewById(R.id.tvOrder).performClick();
        backend.idle();

        // The new booking is the first record in "books", and the next assert ties its bookId to
        // the extra of the started detail screen.
        Map<String, String> book = backend.records("books").get(0);
        assertEquals("host-1", book.get("userAccessToken"));
        assertEquals("2", book.get("type"));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(book.get("bookId"), next.getStringExtra("bookId"));

        // The detail screen is built from the Intent the form started, so the bookId extra alone
        // must be enough to load the booking back.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
        backend.idle();
        assertEquals("5000", ((EditText) detail.findViewById(R.id.edtTotalPrice)).getText().toString());
        // The date shown on the form must come back unchanged on the detail screen.
        assertEquals(((TextView) form.findViewById(R.id.tvDate)).getText().toString(),
                ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void depositMustBeGivenAndNotExceedTheTotal() {
        BookAddActivity form = form("5000", "");
        // With an empty deposit the order tap stops at the first toast. The second tap uses 6000
        // against a total of 5000 and hits the next check, and neither tap sends addBook.do, as
        // the last assert counts.
        form.findViewById(R.id.tvOrder).performClick();
        backend.settle();
        assertEquals("请输入定金", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edtOrderPrice)).setText("6000");
        form.findViewById(R.id.tvOrder).performClick();
        backend.settle();
        assertEquals("定金不能大于订单总价", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("addBook.do").size());
    }

    @Test
    public void depositByAlipayStaysUnpaidWithoutAPaidAnswer() {
        BookAddActivity form = form("5000", "1000");
        form.findViewById(R.id.tvOrder).performClick();
        // With a deposit the order tap opens a sheet; child 0 of its content layout is the option
        // this test takes as Alipay.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        backend.idle();
        backend.settle();

        // No paid answer arrives, so the record keeps pay "0" and the form starts no activity.
        assertEquals("0", backend.records("books").get(0).get("pay"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void acceptedDepositBookingAsksForARefundWithAReason() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        PeopleSession.user(backend, "host-1", "王主持", "2");
        // The booking is seeded directly in state "4" with a 1000 deposit, the state in which this
        // test taps tvStateAcceptApplyBack.
        Map<String, String> book = backend.add("books", BackendStub.record("accessToken", "planner-1", "userAccessToken", "host-1",
                "bookDate", "2030-05-01", "bookTime", "5", "specificTime", "", "hotel", "香格里拉", "totalPrice", "5000",
                "orderPrice", "1000", "comment", "", "type", "1", "state", "4", "pay", "0"), "bookId");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", book.get("bookId"));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        backend.idle();

        detail.findViewById(R.id.tvStateAcceptApplyBack).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        ((EditText) refund.findViewById(R.id.edt_backprice)).setText("1000");
        refund.findViewById(R.id.tv_submit).performClick();
        // A refund with an amount but an empty reason sends nothing.
        assertEquals(0, backend.calls("bookApplyBack.do").size()); // no reason given

        ((EditText) refund.findViewById(R.id.edt_tv)).setText("婚期改了");
        refund.findViewById(R.id.tv_submit).performClick();
        backend.idle();
        // The map returned by add() is read again here, so the test relies on the backend updating
        // that same map to state "7" and storing the reason on it.
        assertEquals("7", book.get("state"));
        assertEquals("婚期改了", book.get("reason"));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.lStateApplyBack).getVisibility());
    }

    @Test
    public void myBookingsAreListedAndOpen() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        Map<String, String> book = backend.add("books", BackendStub.record("accessToken", "planner-1", "userAccessToken", "host-1",
                "bookDate", "2030-05-01", "hotel", "香格里拉", "state", "1"), "bookId");
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        backend.idle();

        // With one seeded booking in state "1", the first counter reads "1".
        assertEquals("1", ((android.widget.TextView) list.findViewById(R.id.tv_count1)).getText().toString());
        android.widget.ListView books = list.findViewById(2131232297);
        assertEquals(1, books.getAdapter().getCount());
        // Clicking row 0 must open the detail screen with that booking's bookId.
        shadowOf(books).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(book.get("bookId"), open.getStringExtra("bookId"));
    }
}
