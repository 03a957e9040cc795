/*
 * Shows a help screen as a list of four collapsible question cards, each with a hint image sized
 * to nine tenths of the screen width. onCreate builds the HelpItem list and hands it to
 * ItemAdapter, which draws each row from its item's expanded flag. ItemClickListener flips that
 * flag and the clicked row's views, except on the last row, which opens a web page instead. The
 * inherited finishOnPause flag ties the lifecycle callbacks together: onStart arms it, deliberate
 * navigation clears it, and onPause, while it is still set, finishes with result 1234.
 * onActivityResult also passes that code upward from child screens.
 */
package kk.filelock;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {

    /**
     * Backs the adapter, and row positions index straight into it; both getView and the click
     * listener treat the last entry differently from the others.
     */
    private ArrayList<HelpItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    private ListView listView;
    /**
     * Computed once in onCreate from screenWidth and applied to every row image, so all hints
     * share one size.
     */
    private int imageHeight;
    /**
     * Despite the name, this holds the display width less a tenth, which is the width every row
     * image is laid out at.
     */
    private int screenWidth;
    // Height that keeps the hint image's aspect ratio at the given width
    private int scaledHeight(int scaledWidth) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // Only the dimensions are filled in, so no bitmap is allocated; every row gets the height
        // derived from alert_hint_1 alone.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.alert_hint_1, dimensions);
        int originWidth = dimensions.outWidth;
        int originHeight = dimensions.outHeight;
        // The float cast keeps the ratio from truncating; for a 400x300 image and a width of 972
        // the result is 300 / 400 * 972 = 729.
        return (int) (((float) originHeight / originWidth) * scaledWidth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that ended with 1234 makes this screen end with the same code, passing it
        // on to whatever started it.
        if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        TextView topbarTitle = (TextView)findViewById(R.id.topbar_title);
        setupActionBar(getSupportActionBar());
        topbarTitle.setText(getString(R.string.help));
        listView = (ListView)findViewById(R.id.help_listview);
        listView.setOnItemClickListener(new ItemClickListener());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For a 1080-pixel-wide display this leaves 1080 - 108 = 972 pixels.
        screenWidth = screenWidth - (screenWidth / 10);
        imageHeight = scaledHeight(screenWidth);
        items.clear();
        items.add(new HelpItem("How to remove ads?", "Click 'Go Premium' button in the menu screen, it will guide you to the payment method.",
                R.drawable.alert_hint_3, false));
        items.add(new HelpItem("How to hide files?",
                "Click '+' button on the home screen where you will get options to add new albums and import photos and videos.",
                R.drawable.alert_hint_2, false));
        items.add(new HelpItem("Prevent loss of hidden files",
                "1. Cleaning apps may prompt to delete Vault files, Please proceed with caution.\n" +
                "2. Do not pull out sdcard with hidden files.\n" +
                "3. Do not uninstall Vault, uninstall may cause loss of files.",
                R.drawable.alert_hint_4, false));
        // The empty description is never seen, since a click on the last position opens the FAQ
        // page instead of expanding the row.
        items.add(new HelpItem("Checkout more FAQ", "", R.drawable.alert_hint_1, false));
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Clearing the flag before finishing stops onPause from also setting result 1234 when
            // leaving through the up button.
            finishOnPause = false;
            HelpActivity.this.finish();
        }
        // Every menu item is reported as handled, not only home.
        return true;
    }

    /**
     * Holds one question row; expanded is the only mutable field, and it outlives view recycling
     * so getView can redraw a row open or closed.
     */
    class HelpItem {
        private String title;
        private String description;
        private int imageRes;
        private boolean expanded;

        public HelpItem(String title, String description, int resId, boolean expanded) {
            this.title = title;
            this.description = description;
            this.imageRes = resId;
            this.expanded = expanded;
        }

        public String getTitle() {
            return title;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public String getDescription() {
            return description;
        }

        public int getImageRes() {
            return imageRes;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    private class ItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ItemAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used here; the click listener works from the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A fresh row is inflated and its child views are cached in a ViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.help_activity_items, null);
                holder.topLayout = (CardView) view.findViewById(R.id.top_layout);
                holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
                holder.image = (ImageView) view.findViewById(R.id.image1);
                holder.arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
                holder.title = (TextView) view.findViewById(R.id.title1);
                holder.description = (TextView) view.findViewById(R.id.description_txt);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            HelpItem item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.description.setText(item.getDescription());
            // The shared size goes on the layout params before the image is set, so every row is
            // laid out at the same width and height.
            holder.image.getLayoutParams().width = screenWidth;
            holder.image.getLayoutParams().height = imageHeight;
            holder.image.setImageResource(item.getImageRes());
            // Visibility and arrow are reset on every bind, because a recycled view may still show
            // another item's state.
            if (item.isExpanded()) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.up_arrow);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.down_arrow);
            }
            // The last row gets a grey card with white text, and every other row is reset to white
            // with black text, again because views are recycled.
            if (position == items.size() - 1) {
                holder.topLayout.setBackgroundColor(Color.parseColor("#c2bcbc"));
                holder.title.setTextColor(Color.WHITE);
            } else {
                holder.topLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.title.setTextColor(Color.BLACK);
            }
            return view;
        }

        private class ViewHolder {
            CardView topLayout;
            RelativeLayout bottomLayout;
            ImageView image;
            ImageView arrowImage;
            TextView title;
            TextView description;
        }
    }

    /**
     * Handles row taps: the last row opens the FAQ page in a browser, and any other row toggles
     * between open and closed.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == items.size() - 1) {
                try {
                    // Cleared so the pause caused by leaving for the browser does not finish this
                    // screen.
                    finishOnPause = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vaultapp.example/faq.php"));
                    startActivity(intent);
                } catch (Exception e) {
                    // If no app can handle the view intent, startActivity throws and this toast is
                    // shown instead.
                    Toast.makeText(HelpActivity.this, R.string.no_browser_found, Toast.LENGTH_LONG).show();
                }
            } else {
                // The toggle updates both the clicked view and the item, so the state is right now
                // and after the row is recycled.
                HelpItem item = (HelpItem) adapter.getItem(position);
                RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
                ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
                if (item.isExpanded()) {
                    bottomLayout.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.down_arrow);
                    item.setExpanded(false);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.up_arrow);
                    item.setExpanded(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Still set unless a deliberate navigation cleared it, so any other pause, such as another
        // app coming to the front, closes this screen and reports 1234.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        // Re-armed after every pause, so clearing the flag excuses only a single pause.
        finishOnPause = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the browser or another screen re-arms the flag.
        finishOnPause = true;
    }
}
