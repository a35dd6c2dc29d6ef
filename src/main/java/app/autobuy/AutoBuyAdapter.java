/*
 * Shows one row per book from a JSON array, each with the book name and a switch bound to that
 * book's auto-buy setting. Rows are reused through a view holder kept in the row view's tag. Each
 * switch carries its book id in its own tag. One shared listener reads that id on toggle, updates
 * the setting, reports the change and saves it.
 */
package app.autobuy;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.report.AutoBuyReporter;
import z5.AutoBuySettings;

public class AutoBuyAdapter extends BaseAdapter {

    public Context context;

    public JSONArray books;

    /**
     * Shared by every row's switch, so the book id must come from the switch's tag and not from
     * any captured row state.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unboxes the Integer stored by getView; a switch whose tag was never set would fail
            // here.
            int bookId = (int) buttonView.getTag();

            AutoBuySettings.setAutoBuy(bookId, isChecked);

            AutoBuyReporter.getInstance().onAutoBuyChanged(bookId, isChecked);

            // Runs after the setting and the report, so the value written out already includes
            // this toggle.
            AutoBuySettings.getInstance().save();
        }
    };

    public AutoBuyAdapter(Context context, JSONArray books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.length();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from the JSON array, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AutoBuyViewHolder viewHolder;

        // A new row is inflated and its holder attached once; later binds of a recycled row only
        // look the holder up again.
        if (convertView == null) {
            viewHolder = new AutoBuyViewHolder();

            convertView = View.inflate(context, R.layout.auto_buy_item, null);

            viewHolder. switchButton = (SwitchCompat) convertView.findViewById(R.id.switch_button);
            viewHolder. titleView = (TextView) convertView.findViewById(R.id.text_id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AutoBuyViewHolder) convertView.getTag();
        }

        // If the array has no object at this position, the error is logged and the row keeps
        // whatever its views last showed.
        try {
            JSONObject book = books.getJSONObject(position);

            viewHolder. titleView.setText(book.optString("BookName"));

            // A missing BookId yields 0, which is then used as the key for the setting.
            int bookId = book.optInt("BookId");

            viewHolder.switchButton.setChecked(AutoBuySettings.isAutoBuy(bookId));

            // The tag is what the shared listener reads, so it has to match the book being shown
            // before the user can toggle the switch.
            viewHolder. switchButton.setTag(bookId);
            viewHolder. switchButton.setOnCheckedChangeListener(checkedListener);

        } catch (JSONException e) {
            LOG.e(e);
        }


        return convertView;
    }

    public static class AutoBuyViewHolder {
        public SwitchCompat switchButton;

        public TextView titleView;
    }
}
