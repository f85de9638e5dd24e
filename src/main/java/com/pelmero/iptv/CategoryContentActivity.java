/*
 * Base screen for a grid of items of type T filtered by category; subclasses supply the title,
 * item views, binding, click handling, fetching and each item's category id. onCreate reads the
 * saved server, username and password, sends the user to LoginActivity if the server is empty,
 * sizes the grid and, in TV mode, adds D-pad focus behaviour. loadData fetches categories and
 * items on one background thread, then on the UI thread prepends a synthetic "All" category and
 * picks the selection. rebuild turns the full item list into rows with SectionedRows.build.
 * Picking a category in the dialog changes selectedCategory and calls rebuild again.
 */
package com.pelmero.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.pelmero.iptv.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CategoryContentActivity<T> extends AppCompatActivity {
    /**
     * Once loaded, index 0 is always the synthetic "All" entry and real categories follow it. The
     * list is empty before the first successful load, which makes the category dialog do nothing.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * Unfiltered items from the last successful load; each rebuild filters them again from
     * scratch.
     */
    private final List<T> allItems = new ArrayList<>();
    /**
     * A single thread, so fetches run one at a time off the UI thread; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SectionedAdapter<T> adapter;
    private RecyclerView grid;
    private View progress;
    private TextView messageView;
    private MaterialButton categoryButton;
    private MaterialToolbar toolbar;
    /**
     * {@link SectionedRows#ALL_ID} is the id of the synthetic "All" category added in loadData.
     */
    private String selectedCategory = SectionedRows.ALL_ID;
    /**
     * Separates the first load from later refreshes, so a refresh keeps the user's selection when
     * that category still exists.
     */
    private boolean initialized;
    /**
     * Stops a second load from starting, for example from the refresh menu, while one is running.
     */
    private boolean loading;
    private boolean tv;
    /**
     * Read once in onCreate from the login preferences and exposed to subclasses through the
     * getters below.
     */
    private String server;
    private String user;
    private String pass;

    protected String getServer() {
        return server;
    }

    protected String getUsername() {
        return user;
    }

    protected String getPass() {
        return pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE);
        server = prefs.getString(LoginActivity.KEY_SERVER, "");
        user = prefs.getString(LoginActivity.KEY_USER, "");
        pass = prefs.getString(LoginActivity.KEY_PASS, "");
        // An empty server means no saved login. The return skips all view setup, so nothing below
        // runs for an activity that is finishing.
        if (server.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (LoginActivity.isTvMode(this)) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowTitleEnabled(false);
            }
            toolbar.setTitle(null);
        } else {
            setTitle(getTitleRes());
        }

        categoryButton = findViewById(R.id.category_button);
        categoryButton.setOnClickListener(v -> showCategoryMenu());

        grid = findViewById(R.id.channels_grid);
        progress = findViewById(R.id.channels_progress);
        messageView = findViewById(R.id.channels_message);

        tv = LoginActivity.isTvMode(this);
        if (tv) {
            applyFocusScale(categoryButton);
        }
        // Worked example: TV gives 5 columns, a phone in landscape gives 3, and portrait gives 2.
        int span = tv ? 5
                : getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        GridLayoutManager glm = new GridLayoutManager(this, span);
        grid.setLayoutManager(glm);
        grid.setItemAnimator(null);
        grid.setHasFixedSize(true);
        grid.setItemViewCacheSize(tv ? 15 : 8);

        // The binder hands view creation and binding to the subclass hooks. Listeners are set
        // again on every bind because a recycled view gets a new item and position.
        adapter = new SectionedAdapter<>(new SectionedAdapter.ItemBinder<T>() {
            @Override
            public View createView(ViewGroup parent) {
                return createItemView(parent);
            }

            @Override
            public void bind(View itemView, T item, int position) {
                bindItem(itemView, item);
                itemView.setOnClickListener(v -> onItemClick(item));
                if (tv) {
                    itemView.setNextFocusUpId(R.id.category_button);
                    itemView.setOnKeyListener((v, keyCode, event) -> {
                        // D-pad up from the top positions jumps straight to the category button.
                        // With a span of 5, positions 0 to 5 take this branch and other keys fall
                        // through to normal focus search.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && position <= glm.getSpanCount()) {
                            categoryButton.requestFocus();
                            return true;
                        }
                        return false;
                    });
                    // Focusing a top-position item scrolls the grid to position 0, so the first
                    // row stays fully visible. The post runs the scroll after the current focus
                    // change.
                    itemView.setOnFocusChangeListener((v, hasFocus) -> {
                        v.animate().cancel();
                        v.animate().scaleX(hasFocus ? 1.045f : 1f).scaleY(hasFocus ? 1.045f : 1f).setDuration(140).start();
                        v.setElevation(hasFocus ? 10f : 3f);
                        if (hasFocus && position <= glm.getSpanCount()) {
                            grid.post(() -> glm.scrollToPositionWithOffset(0, 0));
                        }
                    });
                }
            }
        });
        adapter.attachSpanLookup(glm);
        grid.setAdapter(adapter);

        loadData();
    }

    private void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        showProgress(true);
        // Categories are fetched before items, and both must succeed. Any exception leaves the
        // previous lists in place and shows the load error as a message and a toast.
        executor.execute(() -> {
            try {
                XtreamApi api = new XtreamApi();
                List<Category> cats = fetchCategories(api);
                List<T> items = fetchItems(api);
                runOnUiThread(() -> {
                    // The lists are replaced on the UI thread, the only thread that reads them.
                    categories.clear();
                    Category all = new Category();
                    all.id = SectionedRows.ALL_ID;
                    all.name = getString(R.string.all_channels);
                    categories.add(all);
                    categories.addAll(cats);
                    allItems.clear();
                    allItems.addAll(items);
                    if (!initialized) {
                        initialized = true;
                        // On first load the first real category is preselected rather than "All"
                        // (index 0); if there is none, ALL_ID (All) is the fallback.
                        selectedCategory = categories.size() > 1 ? categories.get(1).id : SectionedRows.ALL_ID;
                    } else if (indexOfCategory(selectedCategory) < 0) {
                        selectedCategory = categories.size() > 1 ? categories.get(1).id : SectionedRows.ALL_ID;
                    }
                    updateCategoryButton();
                    rebuild();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    showProgress(false);
                    showMessage(getString(R.string.load_error));
                    Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
                });
            } finally {
                // Runs on the background thread as soon as the fetch ends or fails, so a new load
                // can start.
                loading = false;
            }
        });
    }

    private void showCategoryMenu() {
        if (categories.isEmpty()) {
            return;
        }
        // Dialog entries follow the order of categories, so the index of a chosen entry is also
        // its index in categories.
        String[] names = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).name;
        }
        // If the selected id is not found (-1), the dialog marks entry 0, "All", as checked.
        int checked = Math.max(0, indexOfCategory(selectedCategory));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.choose_category)
                .setSingleChoiceItems(names, checked, (d, index) -> {
                    selectedCategory = categories.get(index).id;
                    updateCategoryButton();
                    rebuild();
                    d.dismiss();
                    // Focus goes back to the button so D-pad navigation continues from the top.
                    categoryButton.requestFocus();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The list gets focus once the dialog is shown, so a remote can move through the choices
        // at once.
        dialog.setOnShowListener(d -> dialog.getListView().requestFocus());
        dialog.show();
    }

    /**
     * A linear search by id that returns -1 when no category matches.
     */
    private int indexOfCategory(String id) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void updateCategoryButton() {
        // Falls back to the "All channels" label when no loaded category matches the selection.
        String name = getString(R.string.all_channels);
        for (Category c : categories) {
            if (c.id.equals(selectedCategory)) {
                name = c.name;
                break;
            }
        }
        categoryButton.setText(name);
    }

    private void rebuild() {
        // Rows are built from the full item list every time. categoryOf supplies each item's
        // category, and the "other" label is passed to SectionedRows as well.
        List<Object> rows = SectionedRows.build(categories, allItems, this::categoryOf, selectedCategory,
                getString(R.string.other_category));
        adapter.setRows(rows);
        showProgress(false);
        // An empty result shows the "no channels" message; otherwise any earlier message is
        // hidden.
        if (rows.isEmpty()) {
            showMessage(getString(R.string.no_channels));
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (tv) {
            // Posted so that focus lands after the adapter update is laid out.
            categoryButton.post(() -> categoryButton.requestFocus());
        }
    }

    /**
     * Posts to run after layout, then focuses the first focusable child that is on screen.
     */
    private void requestFocusFirstItem() {
        grid.post(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View v = grid.getChildAt(i);
                if (v.isFocusable()) {
                    v.requestFocus();
                    return;
                }
            }
        });
    }

    /**
     * The same focus effect as grid items: scale by 4.5% and raise elevation while focused.
     */
    private void applyFocusScale(View itemView) {
        itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.animate().cancel();
            v.animate()
                    .scaleX(hasFocus ? 1.045f : 1f)
                    .scaleY(hasFocus ? 1.045f : 1f)
                    .setDuration(140)
                    .start();
            v.setElevation(hasFocus ? 10f : 3f);
        });
    }

    private void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding progress leaves the message alone, so an error or empty message set afterwards
        // stays visible.
        if (show) {
            messageView.setVisibility(View.GONE);
        }
    }

    private void showMessage(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            loadData();
            return true;
        }
        if (id == R.id.menu_change_account) {
            // Change account and logout both clear every saved preference, so the server key is
            // gone and the next start of this screen sends the user to login.
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        if (id == R.id.menu_logout) {
            getSharedPreferences(LoginActivity.PREFS, MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts any fetch that is still running.
        executor.shutdownNow();
    }

    protected abstract int getTitleRes();

    protected abstract View createItemView(ViewGroup parent);

    protected abstract void bindItem(View itemView, T item);

    protected abstract void onItemClick(T item);

    /**
     * Both fetch hooks run on the background executor. Any exception they throw becomes the
     * load-error message.
     */
    protected abstract List<Category> fetchCategories(XtreamApi api) throws Exception;

    protected abstract List<T> fetchItems(XtreamApi api) throws Exception;

    /**
     * Passed to SectionedRows.build to group each item under a category.
     */
    protected abstract String categoryOf(T item);
}
