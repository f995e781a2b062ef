/*
 * Runs a remote file browser: folder listings, searches, account lists, logins and crash reports
 * go to the server as Volley JSON POSTs, and downloads are handed to DownloadManager with the
 * stored cookies attached. The navigation trail lives in pathStack, whose first entry is a
 * synthetic root built from accountName and provider; its last entry is the folder on screen, and
 * the breadcrumb adapter shares the same list. Entries in files are shown as a list or a grid, and
 * taps, checks and context actions all refer to them by position. Single-item actions use
 * selectedItem, multi-selection fills selectedFiles and checkedFilesByPosition, and the actions
 * offered come from comma-separated string resources whose names must match menu item ids. Most
 * entry points catch any Throwable, show a toast and send the stack trace through reportCrash.
 */
package com.mivinex.syndoclib.ui.filemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import app.account.LocaleActivity;
import app.account.pager.AccountPagerAdapter;

import app.filemanager.adapter.BreadcrumbAdapter;
import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileIconAdapter;
import app.filemanager.adapter.FileListAdapter;
import app.filemanager.adapter.NamedEntry;
import app.filemanager.adapter.NotificationAdapter;
import app.filemanager.adapter.NotificationItem;

import app.filemanager.tasks.ClearAllNotificationsListener;
import app.filemanager.tasks.ContentFetchTask;
import app.filemanager.tasks.DriveListResponseListener;
import app.filemanager.tasks.FileListResponseListener;
import app.filemanager.tasks.LoginErrorListener;
import app.filemanager.tasks.LoginResponseListener;
import app.filemanager.tasks.NoOpErrorListener;
import app.filemanager.tasks.NoOpResponseListener;
import app.filemanager.tasks.NotificationsController;
import app.filemanager.tasks.PermissionsFetchTask;
import app.filemanager.tasks.SortDateAscListener;
import app.filemanager.tasks.SortDateDescListener;
import app.filemanager.tasks.SortDateToggleListener;
import app.filemanager.tasks.SortDriveAscListener;
import app.filemanager.tasks.SortDriveDescListener;
import app.filemanager.tasks.SortDriveToggleListener;
import app.filemanager.tasks.SortNameAscListener;
import app.filemanager.tasks.SortNameDescListener;
import app.filemanager.tasks.SortNameToggleListener;

import app.filemanager.dialog.CompressDialog;
import app.filemanager.dialog.CopyDialog;
import app.filemanager.dialog.CreateFolderDialog;
import app.filemanager.dialog.DecryptDialog;
import app.filemanager.dialog.EditFileDialog;
import app.filemanager.dialog.EncryptModal;
import app.filemanager.dialog.ExtractDialog;
import app.filemanager.dialog.FileDetailsDialog;
import app.filemanager.dialog.MoveDialog;
import app.filemanager.dialog.PermissionsDialog;
import app.filemanager.dialog.RemoveDialog;
import app.filemanager.dialog.RenameDialog;
import app.filemanager.dialog.FileManagerContext;
import app.filemanager.dialog.FileListRefreshListener;
import app.filemanager.dialog.SearchResponseListener;
import app.filemanager.dialog.UploadModal;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerActivity
        extends LocaleActivity
{
    /**
     * Parent passed when the language dialog layout is inflated, with attachToRoot false, so it
     * only supplies layout parameters.
     */
    public ViewGroup modalContainer;
    /**
     * Name of the current view; it is copied into the root entry's description, which loadFileList
     * sends as "view", and its presence in multiAccountViews sets isSourceDrive.
     */
    public String provider;
    /**
     * Same object as this; it is assigned first in onCreate so the crash handlers, toasts and
     * intents can use it from anonymous listeners.
     */
    public Activity hostActivity;
    /**
     * Copied into the root entry's sourceDrive; it changes when the spinner picks another account
     * and when a folder tap opens a folder.
     */
    public String accountName;
    /**
     * Held so the icon and list view menu items can swap visibility later; it stays null until
     * onCreateOptionsMenu runs.
     */
    public Menu optionsMenu;
    /**
     * The contextual action bar of the current multi-selection, set in onCreateActionMode and
     * finished and cleared in clearSelection.
     */
    public ActionMode actionMode;
    /**
     * Target of single-item actions and of the permission result with request code 1; a tap sets
     * it, and so does having exactly one checked entry.
     */
    public FileEntry selectedItem;
    /**
     * Kept so updateNotificationIcon can change the icon; null until the options menu exists.
     */
    public MenuItem notificationsMenuItem;

    /**
     * Both come from the launching intent and are passed back to the home activity; username is
     * also sent with list and account requests.
     */
    public String username, role;
    /**
     * Queue for list, search, login and crash report requests; onStop cancels the requests tagged
     * with this activity.
     */
    public RequestQueue requestQueue;

    /**
     * Provider names split from a comma-separated resource and compared exactly, spaces included;
     * a match turns on the source drive column and the intersection rule in getMultiSelectActions.
     */
    public final ArrayList<String> multiAccountViews = new ArrayList<>();
    /**
     * Backing list for notificationAdapter.
     */
    public final ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * Accounts for the dropdown; onItemSelected reads them by spinner position, so their order
     * must follow the spinner's items.
     */
    public final ArrayList<NamedEntry> accounts = new ArrayList<>();
    /**
     * Entries of the folder on screen; the list view, the grid view, the sort methods and the
     * check callbacks all index this list by position.
     */
    public final ArrayList<FileEntry> files = new ArrayList<>();
    /**
     * Entries checked in multi-select mode, in the order they were checked; the zip download and
     * the multi-select action rules read it.
     */
    public final ArrayList<FileEntry> selectedFiles = new ArrayList<>();
    /**
     * Breadcrumb trail: index 0 is the root or search results entry, and the last entry is the
     * current folder. It is shared with breadcrumbAdapter, so each change needs
     * notifyDataSetChanged.
     */
    public final ArrayList<FileEntry> pathStack = new ArrayList<>();
    /**
     * Checked entries keyed by adapter position; its size is the count in the action mode title
     * and the test for ending the mode.
     */
    public final HashMap<Integer, FileEntry> checkedFilesByPosition = new HashMap<>();

    /**
     * Set on the first check and cleared by clearSelection; it decides the back button's
     * behaviour, which action rules apply and whether clearSelection does anything.
     */
    public boolean multiSelectMode = false;
    public boolean busy;
    public boolean hasPendingRefresh;
    /**
     * isSourceDrive is true when provider is one of multiAccountViews. uploadEnabled decides
     * whether picked files reach the upload dialog.
     */
    public boolean isSourceDrive, uploadEnabled = true;
    public FileListAdapter fileAdapter;
    public FileIconAdapter iconAdapter;
    public NotificationAdapter notificationAdapter;
    public BreadcrumbAdapter breadcrumbAdapter;
    public RecyclerView breadcrumbNav;
    public FrameLayout progressBarHolder;
    public AlertDialog languageDialog;
    public String languageCode;

    /**
     * Extensions with their leading dot, compared case-sensitively by isImageFile against the text
     * from the first dot, so "photo.png" matches and "PHOTO.PNG" does not.
     */
    public final List<String> imageExtensions = new ArrayList<String>() {{
        add(".png");
        add(".jpg");
        add(".jpeg");
        add(".gif");
        add(".bmp");
        add(".tiff");
        add(".wbmp");
    }};

    /**
     * Lower-case extensions with their leading dot, in the same form as imageExtensions.
     */
    public final List<String> mediaExtensions = new ArrayList<String>() {{
        add(".mjpeg");
        add(".hevc");
        add(".flac");
        add(".opus");
        add(".wma");
        add(".m4a");
        add(".ogg");
        add(".webm");
        add(".aac");
        add(".wav");
        add(".mp3");
        add(".mp4");
        add(".mov");
        add(".mkv");
        add(".avi");
        add(".mpg");
        add(".wmv");
        add(".mlv");
        add(".3g2");
        add(".3gp");
        add(".mpeg");
    }};

    /**
     * Builds the screen in a fixed order: theme, then layout and toolbar, then request queue and
     * intent extras, then notifications, breadcrumbs, header columns, the first listing and the
     * view listeners. Any Throwable ends setup with a toast and a crash report.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState)
    {
        hostActivity= this;

        try
        {
            // The preference is stored as text; only the exact string "true" selects night mode,
            // and a missing value gives the light theme.
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
            String darkTheme = sharedPref.getString("dark_theme", null);

            if ("true".equals(darkTheme))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            // Runs after the night mode is chosen so the delegate applies it when the activity is
            // created.
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView adds content, or Android
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_file_manager);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Toolbar toolbar = findViewById(R.id.filemanagerToolbar);
            setSupportActionBar(toolbar);

            // Must exist before loadFileList and reportCrash, which both add requests to it.
            requestQueue = Volley.newRequestQueue(this);
            // Each extra is null when the launching intent does not carry it.
            username = getIntent().getStringExtra("username");
            role = getIntent().getStringExtra("role");
            accountName = getIntent().getStringExtra("accountName");
            provider = getIntent().getStringExtra("provider");

            // Defaults to "en"; showLanguageDialog later looks up a radio button whose id name
            // equals this code.
            languageCode = getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE).getString("languageCode", "en");
            modalContainer = findViewById(R.id.filemanagerLayout);
            multiAccountViews.addAll(Arrays.asList(getString(R.string.multi_account_views).split(",")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            progressBarHolder = findViewById(R.id.progressBarHolder);
            // Stays hidden until showProgress runs at the start of a request.
            progressBarHolder.setVisibility(View.GONE);

            // Initialize notifications
            notificationAdapter = new NotificationAdapter(this, notifications);
            ListView notificationList = findViewById(R.id.notificationListView);
            notificationList.setAdapter(notificationAdapter);
            // Notifications load at startup so the panel has content before it is first opened.
            new NotificationsController(this).loadNotifications();
            findViewById(R.id.clearAllNotifications).setOnClickListener(new ClearAllNotificationsListener(this));

            // Setup of breadcrumbs
            resetBreadcrumbs();
            // resetBreadcrumbs has already filled pathStack, so the adapter starts with the root
            // entry.
            breadcrumbAdapter = new BreadcrumbAdapter(this, pathStack);
            breadcrumbNav = findViewById(R.id.breadcrumbNav);
            // Crumbs run left to right in one horizontal row.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            breadcrumbNav.setLayoutManager(horizontalLayoutManager);
            breadcrumbNav.setAdapter(breadcrumbAdapter);

            // Populate the file management views with metadata of the desired destination folder
            if (multiAccountViews.contains(provider))
            {
                // Multi-account views show the source drive column in place of the date column;
                // the spinner listener repeats this choice when the account changes.
                isSourceDrive = true;
                findViewById(R.id.sourceDriveHeaderContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.dateHeaderContainer).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.sourceDriveHeaderContainer).setVisibility(View.GONE);
                findViewById(R.id.dateHeaderContainer).setVisibility(View.VISIBLE);
            }

            // Lists the root, whose id "" and path "/" come from resetBreadcrumbs.
            loadFileList(pathStack.get(0));

            ListView listView = findViewById(R.id.fileList);
            GridView gridView = findViewById(R.id.filemanagerIconsView);
            // One listener serves both views because both are backed by positions in files.
            FileItemClickListener clickListener = new FileItemClickListener();
            listView.setOnItemClickListener(clickListener);
            gridView.setOnItemClickListener(clickListener);

            // In modal multiple-choice mode a long press starts an action mode driven by
            // MultiChoiceListener, and each check change calls it back.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            MultiChoiceListener cabListener = new MultiChoiceListener();
            listView.setMultiChoiceModeListener(cabListener);
            gridView.setMultiChoiceModeListener(cabListener);

            // Header labels toggle a column's sort; the arrow buttons sort in a fixed direction,
            // and each sort method swaps which arrow is visible.
            findViewById(R.id.fileName).setOnClickListener(new SortNameToggleListener(this));
            findViewById(R.id.fileDate).setOnClickListener(new SortDateToggleListener(this));
            findViewById(R.id.sourceDrive).setOnClickListener(new SortDriveToggleListener(this));
            findViewById(R.id.sortNameDesc).setOnClickListener(new SortNameDescListener(this));
            findViewById(R.id.sortNameAsc).setOnClickListener(new SortNameAscListener(this));
            findViewById(R.id.sortDateDesc).setOnClickListener(new SortDateDescListener(this));
            findViewById(R.id.sortDateAsc).setOnClickListener(new SortDateAscListener(this));
            findViewById(R.id.sortDriveDesc).setOnClickListener(new SortDriveDescListener(this));
            findViewById(R.id.sortDriveAsc).setOnClickListener(new SortDriveAscListener(this));
        }
        catch (Throwable ex)
        {
            // All failures in setup end here, so a partly built screen stays up with a toast.
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            // The stack trace is rendered to a string so it can go into the crash report's JSON
            // body.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }
    /**
     * Builds the toolbar menu with its account spinner and search field; it returns true so the
     * menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Stored for onOptionsItemSelected, which toggles the listView and iconView items.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.filemanager_menu, menu);
        notificationsMenuItem = menu.findItem(R.id.notifications);
        MenuItem dropdownMenuItem = menu.findItem(R.id.accountsDropdown);
        // The accounts dropdown item's action view is the spinner.
        AppCompatSpinner accountSpinner = (AppCompatSpinner) dropdownMenuItem.getActionView();

        // Requests the account list; the response listener is given the spinner.
        loadAccountDropdown(accountSpinner);
        accountSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener()
            {

                // The chosen position indexes accounts. The breadcrumb root is rebuilt for the new
                // account before the listing is requested, and the header columns follow the new
                // provider.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    /* Refresh file list on account drive change */
                    boolean isSelectedSourceDrive;

                    accountName = accounts.get(position).name;
                    provider = accounts.get(position).group;
                    isSourceDrive = multiAccountViews.contains(provider);

                    // The root must carry the new accountName and provider before loadFileList
                    // reads pathStack.get(0).
                    resetBreadcrumbs();
                    breadcrumbAdapter.notifyDataSetChanged();
                    loadFileList(pathStack.get(0));
                    isSelectedSourceDrive = isSourceDrive;
                    View sourceDriveHeader = findViewById(R.id.sourceDriveHeaderContainer);

                    if (isSelectedSourceDrive)
                    {
                        sourceDriveHeader.setVisibility(View.VISIBLE);
                        findViewById(R.id.dateHeaderContainer).setVisibility(View.GONE);
                    }
                    else
                    {
                        sourceDriveHeader.setVisibility(View.GONE);
                        findViewById(R.id.dateHeaderContainer).setVisibility(View.VISIBLE);
                    }

                    // Switching account also leaves the notifications panel and shows the file
                    // list.
                    findViewById(R.id.notificationsView).setVisibility(View.GONE);
                    findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                    // Not used, just here because interface was implemented
                }
            });

        final MenuItem searchBar = menu.findItem(R.id.searchBar);
        SearchView searchField = (SearchView) searchBar.getActionView();
        // Only a submitted query starts a search; nothing filters while the user types.
        searchField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves the SearchView's default submit handling in place.
                searchAll(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
        // While the search field is open the account dropdown steps aside, so that the query can be read.
        searchBar.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                dropdownMenuItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                dropdownMenuItem.setVisible(true);
                return true;
            }
        });
        /* Return true to display the menu */
        return true;
    }

    /**
     * Resumes the action that asked for a permission: code 1 downloads selectedItem, code 2
     * downloads selectedFiles as one zip, and code 3 opens the file picker for upload. An empty
     * grantResults, as when the request is cancelled, counts as a refusal and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        String zipName;

        try
        {
            // The codes match the requestPermissions calls in downloadFile, downloadSelectedAsZip
            // and the upload menu item.
            switch (requestCode)
            {
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // The request is for a single file (from context menu)
                        String downloadUrl = getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(selectedItem.id)
                                + "&parentId=" + Uri.encode(selectedItem.owner) + "&path=" + Uri.encode(selectedItem.path) + "&size=" + Uri.encode(selectedItem.parentId)
                                + "&accountName=" + Uri.encode(selectedItem.sourceDrive) + "&view=" + Uri.encode(selectedItem.description);

                        // The display name is both the notification title and the file name under
                        // Downloads. The URL above uses the same parameter mapping as
                        // downloadFile: owner goes in parentId, parentId in size, sourceDrive in
                        // accountName and description in view.
                        enqueueDownload(downloadUrl, selectedItem.displayName);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 2:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // The request is to zip and download multiple files/folders as zip
                        StringBuilder paths, fileIds, fileSizes, accounts, providers;

                        paths = new StringBuilder();
                        fileIds = new StringBuilder();
                        fileSizes = new StringBuilder();
                        accounts = new StringBuilder();
                        providers = new StringBuilder();

                        // Each entry adds one repeated key per field, so two files give
                        // "items=a&items=b&" and likewise for the other four groups.
                        for (FileEntry entry : selectedFiles)
                        {
                            paths.append("items=").append(Uri.encode(entry.path)).append("&");
                            fileIds.append("fileIds=").append(Uri.encode(entry.id)).append("&");
                            fileSizes.append("fileSizes=").append(Uri.encode(entry.parentId)).append("&");
                            accounts.append("accounts=").append(Uri.encode(entry.sourceDrive)).append("&");
                            providers.append("providers=").append(Uri.encode(entry.description)).append("&");
                        }

                        paths.substring(0, paths.length() - 1);
                        fileIds.substring(0, fileIds.length() - 1);
                        fileSizes.substring(0, fileSizes.length() - 1);

                        // Named the same way as in downloadSelectedAsZip, from the last five
                        // digits of the current epoch milliseconds.
                        zipName = ((new Date().getTime()) + "").substring(8, 13) + "-mivinex-files.zip";
                        // The query joins the five repeated groups with toFilename; the server
                        // sees each field once per selected entry, in selection order.
                        String downloadUrl = getString(R.string.filemanager_url) + "?action=downloadMultiple&" + paths + "&"
                                + fileIds + "&" + fileSizes + "&toFilename=" + zipName + "&" + accounts + "&" + providers;

                        enqueueDownload(downloadUrl, zipName);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 3:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The result reaches onActivityResult with request code 1; activity result
                        // codes are separate from permission request codes.
                        startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.storage_permission_upload, Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
                    break;
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash("onRequestPermissionsResult" + "\t" + sw.toString());
        }
    }
    /**
     * Collects the file URIs picked for upload and opens the upload dialog with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            // Request code 1 here is the upload picker; a cancelled pick or a null intent does
            // nothing.
            if (requestCode == 1 && resultCode == RESULT_OK && data != null)
            {
                ArrayList<Uri> fileUris = new ArrayList<>();

                // Several picked files arrive as ClipData; a single pick may arrive only in
                // getData, so that is the fallback.
                if (data.getClipData() != null)
                {
                    ClipData clipData = data.getClipData();

                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        fileUris.add(uri);
                    }
                }
                else if (data.getData() != null)
                {
                    fileUris.add(data.getData());
                }

                // When uploads are turned off, the picked files are dropped without a message.
                if (uploadEnabled)
                {
                    // The list can be empty if the result carried neither clip data nor data.
                    new UploadModal(this, fileUris).showUploadDialog();
                }
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }
    /**
     * Handles toolbar items; every branch, and any id it does not know, returns true, so the event
     * is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // Handle menu item selection
            int itemId = item.getItemId();

            // Opening the notifications panel reloads it each time, and closing it shows the file
            // list again.
            if (itemId == R.id.notifications)
            {
                View notificationsView = findViewById(R.id.notificationsView);
                View fileManagerView = findViewById(R.id.filemanagerBody);

                if (notificationsView.getVisibility() == View.VISIBLE)
                {
                    notificationsView.setVisibility(View.GONE);
                    fileManagerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    fileManagerView.setVisibility(View.GONE);
                    notificationsView.setVisibility(View.VISIBLE);
                    new NotificationsController(this).loadNotifications();
                }

                return true;
            }
            else if (itemId == R.id.iconView)
            {
                // Selection is cleared first because checked positions belong to the view being
                // hidden; only the other display mode's item stays in the menu.
                clearSelection();
                findViewById(R.id.notificationsView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerListView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerIconsView).setVisibility(View.VISIBLE);
                optionsMenu.findItem(R.id.listView).setVisible(true);
                optionsMenu.findItem(R.id.iconView).setVisible(false);

                return true;
            }
            else if (itemId == R.id.listView)
            {
                clearSelection();
                findViewById(R.id.notificationsView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerListView).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerIconsView).setVisibility(View.GONE);
                optionsMenu.findItem(R.id.listView).setVisible(false);
                optionsMenu.findItem(R.id.iconView).setVisible(true);

                return true;
            }
            else if (itemId == R.id.changeLang)
            {
                showLanguageDialog();
                return true;
            }
            else if (itemId == android.R.id.home)
            {
                // Opens the home activity with username and role; this activity is not finished.
                Intent dashboardActivity = new Intent(hostActivity, getHomeActivityClass());
                dashboardActivity.putExtra("username", username);
                dashboardActivity.putExtra("role", role);
                startActivity(dashboardActivity);
                return true;
            }
            else if (itemId == R.id.createFolderMenuItem)
            {
                new CreateFolderDialog(this).showCreateFolderDialog();
                return true;
            }
            else if (itemId == R.id.uploadFileMenuItem)
            {
                // The picker opens only from onRequestPermissionsResult with code 3, which Android
                // also calls with a grant when the permission is already held.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
                return true;
            }

            return true;
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
            return true;
        }
    }
    /**
     * Cancels queued requests tagged with this activity before the activity stops.
     */
    @Override
    public void onStop()
    {
        requestQueue.cancelAll(this);
        super.onStop();
    }

    /**
     * Back first ends a multi-selection, then climbs one folder, and only at the root returns
     * home. For the stack [Home, A, B], B is removed and A is listed again.
     */
    @Override
    public void onBackPressed()
    {
        if (multiSelectMode)
        {
            clearSelection();
        }
        else if (pathStack.size() > 1)
        {
            // Step back to the parent folder
            pathStack.remove(pathStack.size() - 1);
            // After the removal the last entry is the parent folder, which becomes the current
            // one.
            FileEntry parentFolder = pathStack.get(pathStack.size() - 1);
            breadcrumbAdapter.notifyDataSetChanged();
            loadFileList(parentFolder);
        }
        else
        {
            Intent dashboardActivity = new Intent(hostActivity, getHomeActivityClass());
            dashboardActivity.putExtra("username", username);
            dashboardActivity.putExtra("role", role);
            startActivity(dashboardActivity);
        }
    }

    /**
     * Chooses one comma-separated list of action names for an entry, and prepareContextMenu shows
     * the menu items with those names. The order of the tests sets precedence: a top-level
     * "s3drive" path, then a compressed file, then an editable file, then any file, and otherwise
     * a folder.
     */
    public String[] getMenuActions(FileEntry entry)
    {
        String actions;
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        // The compressed extension comes from user preferences and defaults to ".zip".
        String compExt = sharedPref.getString("compress_extension", ".zip");

        // A path with no "/" after its first character is top level, so "/bucket" matches and
        // "/bucket/a.txt" does not.
        if (entry.description.equals("s3drive") && entry.path.indexOf("/", 1) == -1)
        {
            actions = getString(R.string.s3_bucket_operations);
        }
        else if (entry.displayName.endsWith(compExt) && entry.type.equals("file"))
        {
            actions = getString(R.string.zip_file_operations);
        }
        else if (entry.type.equals("file") && isEditableFile(entry))
        {
            actions = getString(R.string.editable_file_operations);
        }
        else if (entry.type.equals("file"))
        {
            actions = getString(R.string.general_file_operations);
        }
        else
        {
            actions = getString(R.string.general_folder_operations);
        }

        return actions.split(",");
    }

    /**
     * Outside multi-account views, one entry gets its own menu and several entries get a list
     * chosen by the first entry and by whether any folder is among them. In multi-account views
     * the result is the intersection of every entry's actions.
     */
    public String[] getMultiSelectActions(ArrayList<FileEntry> files)
    {
        // Single-drive rules: the first entry decides the bucket case, and containsFolder decides
        // between the folder and file lists.
        if (!isSourceDrive)
        {
            FileEntry first = null;

            if (files.iterator().hasNext())
            {
                first = files.iterator().next();
            }

            if (files.size() == 1)
            {
                return getMenuActions(first);
            }
            else
            {
                String[] actions;

                if (first.description.equals("s3drive") && first.path.indexOf("/", 1) == -1)
                {
                    actions = getString(R.string.s3_buckets_multiselect).split(",");
                }
                else if (containsFolder(files))
                {
                    actions = getString(R.string.folders_multiselect).split(",");
                }
                else
                {
                    actions = getString(R.string.only_files_multiselect).split(",");
                }

                return actions;
            }
        }

        // Starting from the folder multi-select list means the intersection can only keep actions
        // from that list.
        List<String> previousActions = Arrays.asList(getString(R.string.folders_multiselect).split(","));

        for (FileEntry entry : files)
        {
            String[] currentMenuActions = getMenuActions(entry);
            List<String> currentActions = Arrays.asList(currentMenuActions);

            // A lone entry that is not a folder keeps its full single-item menu; a lone folder is
            // still intersected.
            if (files.size() == 1 && !"dir".equals(entry.type))
            {
                previousActions = currentActions;
            }
            else
            {
                previousActions = intersect(previousActions, currentActions);
            }
        }

        // The surviving actions are copied into an array in their current order.
        String[] actions = new String[previousActions.size()];

        for (int i = 0; i < previousActions.size(); i++)
        {
            actions[i] = previousActions.get(i);
        }

        return actions;
    }

    /**
     * Stores the language chosen in the dialog and recreates the activity. The id name of the
     * clicked RadioButton is the language code, so a button with id en stores "en".
     */
    public void setLanguage(View view)
    {
        try
        {
            boolean checked = ((RadioButton) view).isChecked();
            String selected = getResources().getResourceEntryName(view.getId());

            // The dialog is closed before recreate, which would otherwise leave it attached to the
            // old window.
            languageDialog.dismiss();

            if (checked)
            {
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE);

                // Save the language selection to shared preferences
                sharedPref.edit().putString("languageCode", selected).apply();

                // Recreate the activity to apply the new language
                recreate();
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }
    /**
     * Returns the last breadcrumb. resetBreadcrumbs and showSearchResults each leave one entry,
     * and onBackPressed never pops below one, so the stack is not empty after onCreate.
     */
    public FileEntry getCurrentFolder()
    {
        return pathStack.get(pathStack.size() - 1);
    }
    /**
     * Looks for an exact, case-sensitive name among the listed entries; in multi-account views it
     * always returns false.
     */
    public boolean containsFileName(String fileName)
    {
        if (isSourceDrive)
        {
            return false;
        }
        else
        {
            for (FileEntry entry : files)
            {
                if (entry.displayName.equals(fileName))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true on the first entry whose type is "dir"; an empty list gives false.
     */
    public boolean containsFolder(ArrayList<FileEntry> entries)
    {
        for (FileEntry entry : entries)
        {
            if (entry.type.equals("dir"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the action bar menu for the current selection: it inflates every item, hides them all,
     * then shows those named by getMenuActions or getMultiSelectActions. Every name in those
     * resources must equal the id name of an item in the context menu.
     */
    public void prepareContextMenu(Menu contextMenu)
    {
        try
        {
            getMenuInflater().inflate(R.menu.item_context_menu, contextMenu);
            String[] menuActions;

            // Hide all menu items, then display only the ones relative to selected file/folder
            for (int i = 0; i < contextMenu.size(); i++)
            {
                // Hiding everything first means only the actions valid for the selection stay
                // visible.
                contextMenu.getItem(i).setVisible(false);
            }

            if (multiSelectMode)
            {
                menuActions = getMultiSelectActions(selectedFiles);
            }
            else
            {
                menuActions = getMenuActions(selectedItem);
            }

            for (String action : menuActions)
            {
                // Action names become ids by resource lookup, so the action "rename" shows the
                // item R.id.rename.
                MenuItem menuItem = contextMenu.findItem(getResources().getIdentifier(action, "id", getPackageName()));
                // Matched actions go into the overflow menu rather than onto the bar.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setVisible(true);
            }

            // Select/deselect all are offered in multi-select mode
            if (multiSelectMode)
            {
                // Select all and deselect all are added to whatever the action rules allowed.
                contextMenu.findItem(R.id.selectAll).setVisible(true);
                contextMenu.findItem(R.id.deselectAll).setVisible(true);
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }
    /**
     * Dispatches a context action by menu id. Single-item actions rely on selectedItem, and
     * downloadAsZip relies on selectedFiles.
     */
    public void handleContextAction(MenuItem item)
    {
        if (item.getItemId() == R.id.selectAll)
        {
            // Both collections are emptied so that the check callbacks fired by setItemChecked in
            // modal mode rebuild them from scratch.
            checkedFilesByPosition.clear();
            selectedFiles.clear();

            ListView listView = findViewById(R.id.fileList);
            GridView gridView = findViewById(R.id.filemanagerIconsView);
            View fileListView = findViewById(R.id.filemanagerListView);

            // Only the view currently shown is checked; which one that is depends on the list
            // container or the grid being visible.
            if (fileListView.getVisibility() == View.VISIBLE)
            {
                for (int i = 0; i < fileAdapter.getCount(); i++)
                {
                    listView.setItemChecked(i, true);
                }
            }
            else if (gridView.getVisibility() == View.VISIBLE)
            {
                for (int i = 0; i < fileAdapter.getCount(); i++)
                {
                    gridView.setItemChecked(i, true);
                }
            }
        }
        else if (item.getItemId() == R.id.deselectAll)
        {
            clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.details)
        {
            new FileDetailsDialog(this).showDetailsModal();
        }
        else if (item.getItemId() == R.id.rename)
        {
            new RenameDialog(this).showRenameDialog();
        }
        else if (item.getItemId() == R.id.copy)
        {
            new CopyDialog(this).showCopyModal();
        }
        else if (item.getItemId() == R.id.move)
        {
            new MoveDialog(this).showMoveModal();
        }
        else if (item.getItemId() == R.id.delete)
        {
            new RemoveDialog(this).showRemoveModal();
        }
        else if (item.getItemId() == R.id.edit)
        {
            // The edit dialog is shown first, and the task then fetches the file content into it.
            EditFileDialog dialog = new EditFileDialog(this);
            dialog.showEditDialog();
            new ContentFetchTask(dialog).execute();
        }
        else if (item.getItemId() == R.id.encrypt)
        {
            new EncryptModal(this).showEncryptDialog();
        }
        else if (item.getItemId() == R.id.decrypt)
        {
            new DecryptDialog(this).showDecryptDialog();
        }
        else if (item.getItemId() == R.id.download)
        {
            // Uses selectedItem, which is also the entry onRequestPermissionsResult rebuilds the
            // URL from after a grant.
            downloadFile(selectedItem);
        }
        else if (item.getItemId() == R.id.permissions)
        {
            // As with editing, the dialog opens first and the task fills it.
            PermissionsDialog dialog = new PermissionsDialog(this);
            dialog.showPermissionsModal();
            new PermissionsFetchTask(dialog).execute();
        }
        else if (item.getItemId() == R.id.compress)
        {
            new CompressDialog(this).showCompressModal();
        }
        else if (item.getItemId() == R.id.extract)
        {
            new ExtractDialog(this).showExtractModal();
        }
        else if (item.getItemId() == R.id.downloadAsZip)
        {
            downloadSelectedAsZip();
        }
    }
    /**
     * Replaces the trail with one root entry for the current account: id "", path "/", sourceDrive
     * from accountName and description from provider.
     */
    public final void resetBreadcrumbs()
    {
        pathStack.clear();
        FileEntry root = new FileEntry();
        root.id = "";
        root.displayName = "Home";
        root.path = "/";
        root.sourceDrive = accountName;
        Log.e("Provider", provider);
        root.description = provider;
        pathStack.add(root);
    }

    /**
     * Replaces the trail with one entry of type "searchRoot" whose id carries the query, so back
     * from the results goes straight to the home activity.
     */
    public void showSearchResults(String likeName)
    {
        pathStack.clear();
        FileEntry results = new FileEntry();
        results.type = "searchRoot";
        results.id = likeName;
        results.displayName = "Search Results";
        results.description = provider;
        pathStack.add(results);
    }

    /**
     * Joins the display names after the root: [Home, Docs, Reports] gives "/Docs/Reports", and the
     * root alone gives "".
     */
    public String buildPathString()
    {
        StringBuilder folderPath = new StringBuilder();

        for (int i = 1; i < pathStack.size(); i++) // We don't include the first element
        {
            folderPath.append("/").append(pathStack.get(i).displayName);
        }

        return folderPath.toString();
    }
    /**
     * Posts a "searchAll" request with the query. Results go to SearchResponseListener together
     * with the query, and errors go to FileListRefreshListener, both through a FileManagerContext
     * wrapping this activity.
     */
    public void searchAll(String query)
    {
        FileManagerContext searchController = new FileManagerContext(this);
        JSONObject request = new JSONObject();

        try
        {
            request.put("action", "searchAll");
            request.put("query", query);
        }
        catch (JSONException ex)
        {
            // If building the JSON fails, the request is still sent with whatever fields were set.
            Log.v("Search", ex.getMessage());
        }

        // The progress overlay shows until one of the listeners responds.
        searchController.activity.showProgress();
        String url = searchController.activity.getString(R.string.search_url);
        Request searchRequest = new JsonObjectRequest(Request.Method.POST, url, request, new SearchResponseListener(searchController, query), new FileListRefreshListener(searchController));
        // A zero initial timeout and no retries, so a failed search is not sent again.
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        searchController.activity.requestQueue.add(searchRequest);
    }
    /**
     * Requests every active account for the user on a separate queue, so onStop's cancelAll on
     * requestQueue does not reach it. On a connection error with a network present it logs in
     * again with the saved credentials; otherwise it shows a toast.
     */
    public void loadAccountDropdown(AppCompatSpinner spinner)
    {
        RequestQueue accountQueue = Volley.newRequestQueue(this);
        String url = getString(R.string.dashboard_service_url);
        JSONObject request = new JSONObject();

        try
        {
            request.put("action", "getActiveAccountsByProvider");
            request.put("provider", "all");
            request.put("username", username);

            Log.e("Dropdown Request", new Gson().toJson(request));
        }
        catch (JSONException ex)
        {
            Log.e("FileManager", "Error: " + ex.getMessage());
        }

        // The overlay is hidden in the error branch below.
        showProgress();
        DriveListResponseListener driveListListener = new DriveListResponseListener(this, spinner);

        JsonObjectRequest accountFetchRequest = new JsonObjectRequest(Request.Method.POST, url, request, driveListListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                String err = "";

                if (error != null)
                {
                    err = error.getMessage();
                }
                else
                {
                    err = "null";
                }

                Log.v("FileManager", "Error: " + err);
                requestQueue.cancelAll(this);

                // NoConnectionError with an active network is treated as a lost session and
                // triggers a new login; without a network the user is told there is no internet.
                if (error instanceof NoConnectionError)
                {
                    if (isNetworkAvailable())
                    {
                        loginWithSavedCredentials();
                    }
                    else
                    {
                        Toast.makeText(hostActivity, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(hostActivity, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }

                hideProgress();
            }
        });

        // A 60 second timeout with one retry; a backoff multiplier of 1.0 keeps the retry's
        // timeout at 60 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        accountFetchRequest.setRetryPolicy(policy);
        accountQueue.add(accountFetchRequest);
    }
    /**
     * Asks the server to list one folder. The folder is given by its id, parentPath, sourceDrive
     * and description, and path is always sent empty. The response goes to
     * FileListResponseListener, and an error only hides the overlay.
     */
    public void loadFileList(FileEntry entry)
    {
        JSONObject request = new JSONObject();

        try
        {
            request.put("action", "list");
            request.put("username", username);
            request.put("path", "");
            // The root entry sends an empty fileId.
            request.put("fileId", entry.id);
            // virtualParentId is taken from the entry's parentPath field.
            request.put("virtualParentId", entry.parentPath);
            request.put("accountName", entry.sourceDrive);
            request.put("view", entry.description);

            Log.e("Desired Request", new Gson().toJson(request));
        }
        catch (JSONException ex)
        {
            Log.e("FileManager", "Error: " + ex.getMessage());
        }

        showProgress();
        String serviceUrl = getString(R.string.filemanager_url);
        FileListResponseListener fileListResponseListener = new FileListResponseListener(this);
        Request listRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, request, fileListResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                requestQueue.cancelAll(this);
                hideProgress();
            }
        });
        // A zero initial timeout and no retries, as for search.
        listRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        requestQueue.add(listRequest);
    }
    /**
     * Logs in again with the username and password kept in the login preferences; if either is
     * missing, the login layout replaces the file manager.
     */
    public void loginWithSavedCredentials()
    {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.login_pref_name), Context.MODE_PRIVATE);
        String uname = sharedPref.getString("username", null);
        String pw = sharedPref.getString("password", null);

        // Both values must be present, since the login request needs both.
        if (uname != null && pw != null)
        {
            String serviceUrl = getString(R.string.login_service_url);
            JSONObject loginRequest = new JSONObject();

            try
            {
                loginRequest.put("username", uname);
                loginRequest.put("password", pw);
            }
            catch (JSONException ex)
            {
                // A JSON failure shows the login screen, yet the request below is still sent.
                showLoginScreen();
            }

            // The listener receives the stored username along with the response.
            LoginResponseListener loginListener = new LoginResponseListener(this, uname);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serviceUrl, loginRequest, loginListener, new LoginErrorListener(this));
            // A 60 second timeout with one retry, as for the account list.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        }
        else
        {
            showLoginScreen();
        }
    }
    /**
     * Returns true when any network is active; it does not check that the server can be reached.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }
    /**
     * Does nothing until onCreateOptionsMenu has stored the menu item.
     */
    public void updateNotificationIcon()
    {
        if (notificationsMenuItem != null)
        {
            notificationsMenuItem.setIcon(R.drawable.ic_notifications_24dp);
        }
    }
    /**
     * Posts the device type "android", the app's version name and the stack trace; both listeners
     * do nothing, so the outcome is ignored.
     */
    public void reportCrash(String stackTrace)
    {
        String serviceUrl = getString(R.string.crash_report_url);
        // Stays empty when the package lookup fails.
        String versionName = "";

        try
        {
            PackageInfo packageInfo = hostActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        JSONObject request = new JSONObject();

        try
        {
            request.put("deviceType", "android");
            request.put("appVersion", versionName);
            request.put("stackTrace", stackTrace);
        }
        catch (JSONException ex)
        {
            // A JSON failure here switches to the login layout, and the report is still queued.
            showLoginScreen();
        }

        NoOpResponseListener responseListener = NoOpResponseListener.instance;
        NoOpErrorListener errorListener = NoOpErrorListener.instance;
        JsonObjectRequest crashReportRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, request, responseListener, errorListener);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        crashReportRequest.setRetryPolicy(policy);
        requestQueue.add(crashReportRequest);
    }
    /**
     * Takes the text from the first dot and matches it against imageExtensions: "photo.png" gives
     * ".png" and matches, while "a.b.png" gives ".b.png" and does not.
     */
    public boolean isImageFile(FileEntry fileEntry)
    {
        // A name without a dot has no extension and is not an image.
        int index = fileEntry.displayName.indexOf(".");

        if (index == -1)
        {
            return false;
        }

        String extension = fileEntry.displayName.substring(index);
        return imageExtensions.contains(extension);
    }

    /**
     * Compares the text after the last dot with each "|"-separated pattern from the resource,
     * case-sensitively, so "notes.txt" is editable if "txt" is a pattern.
     */
    public boolean isEditableFile(FileEntry fileEntry)
    {
        String editableSequence = getString(R.string.editable_file_pattern);
        // The resource is split on a literal "|", so patterns are listed without dots, for example
        // "txt|md".
        String[] patterns = editableSequence.split("\\|");

        for (String pattern : patterns)
        {
            int index = fileEntry.displayName.indexOf(".");

            if (index == -1)
            {
                return false;
            }

            // The last dot is used here, unlike isImageFile, so "a.b.txt" yields "txt".
            int dotPos = fileEntry.displayName.lastIndexOf(".");
            String extension = fileEntry.displayName.substring(dotPos + 1);

            if (extension.equals(pattern))
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Returns the elements both lists share, once each, in the order of the longer list; for equal
     * sizes list1 counts as the longer. ["a","b","c"] and ["c","b"] give ["b","c"].
     */
    public List<String> intersect(List<String> list1, List<String> list2)
    {
        List<String> curr = new ArrayList<>();
        List<String> longer, shorter;

        if (list1.size() < list2.size())
        {
            longer = list2;
            shorter = list1;
        }
        else
        {
            longer = list1;
            shorter = list2;
        }

        // Sorts the shorter list in place, so the caller's list is reordered; the lists built from
        // Arrays.asList allow this because their size does not change.
        Collections.sort(shorter);

        for (int i = 0; i < longer.size(); i++)
        {
            if (shorter.contains(longer.get(i)))
            {
                // Skips values already added, so duplicates in the longer list appear once.
                if (!curr.contains(longer.get(i)))
                {
                    curr.add(longer.get(i));
                }
            }
        }

        return curr;
    }

    /**
     * The home and back paths open this class; it is public and non-final, so a subclass can
     * return another.
     */
    public Class getHomeActivityClass()
    {
        return DashboardActivity.class;
    }

    public void showProgress()
    {
        if (progressBarHolder != null)
        {
            // bringToFront keeps the overlay above the list and grid while it is shown.
            progressBarHolder.bringToFront();
            progressBarHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call before onCreate has found the overlay, because of the null check.
     */
    public void hideProgress()
    {
        if (progressBarHolder != null)
        {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Public and non-final, so a subclass can supply its own list adapter for the same entries.
     */
    public FileListAdapter createFileAdapter(Activity activity, ArrayList<FileEntry> entries)
    {
        return new FileListAdapter(activity, entries);
    }

    /**
     * The grid counterpart of createFileAdapter.
     */
    public FileIconAdapter createIconAdapter(Activity activity, ArrayList<FileEntry> entries)
    {
        return new FileIconAdapter(activity, entries);
    }

    /**
     * Replaces this activity's content with the login layout, so the file manager views are gone
     * until the activity is created again. The pager advances one page when the intent's display
     * message extra equals the display login string.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showLoginScreen()
    {
        try
        {
            setContentView(R.layout.activity_main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Get the viewpager and attach a custom adapter
            ViewPager viewPager = findViewById(R.id.horizontalViewPager);
            // The pager's pages come from AccountPagerAdapter through the support fragment
            // manager.
            AccountPagerAdapter pagerAdapter = new AccountPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            Intent intent = getIntent();
            // The extra's key is itself a string resource.
            String displayMessage = intent.getStringExtra(getString(R.string.display_login_message));

            // Move on to the login page when the intent asks for it
            if (displayMessage != null && displayMessage.equals(getString(R.string.display_login)))
            {
                // Advances one page from the current page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }

    /**
     * Shows the language dialog with the current language pre-selected; setLanguage handles the
     * choice. Each supported code needs a radio button in the layout whose id name equals the
     * code.
     */
    public final void showLanguageDialog() {
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);

            builder.setTitle(R.string.select_language);

            View dialogView = inflater.inflate(R.layout.modal_select_language, modalContainer, false);
            // The radio button is found by resource name, so languageCode "en" selects the button
            // with id en.
            RadioButton onlyChosen = dialogView.findViewById(getResources().getIdentifier(languageCode, "id", getPackageName()));
            onlyChosen.setChecked(true);
            builder.setView(dialogView);

            // Kept in a field so setLanguage can dismiss it.
            languageDialog = builder.create();
            languageDialog.show();
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }

    /**
     * Handles taps in both the list and the grid; a tap on a folder opens it, and a tap on a file
     * only records it in selectedItem.
     */
    public class FileItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            try
            {
                // The tapped position indexes files, the list both views are built from.
                selectedItem = files.get(i);

                if (selectedItem.type.equals("dir"))
                {
                    // A folder already in the trail is not opened again.
                    if (!pathStack.contains(selectedItem))
                    {
                        // In multi-drive views the current account follows the folder that was
                        // opened.
                        accountName = selectedItem.sourceDrive;
                        // The listing is requested before the push; the request runs in the
                        // background, so the trail is updated before the response arrives.
                        loadFileList(selectedItem);
                        pathStack.add(selectedItem);
                        breadcrumbAdapter.notifyDataSetChanged();
                        // Scrolls the breadcrumb row to the new last crumb.
                        breadcrumbNav.smoothScrollToPosition(pathStack.size() - 1);
                    }
                }
            }
            catch (Throwable ex)
            {
                Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                reportCrash(sw.toString());
            }
        }
    }

    /**
     * Drives the contextual action bar for long-press selection in both views, keeping
     * selectedFiles, checkedFilesByPosition, selectedItem and the bar's menu in step with the
     * checks.
     */
    public class MultiChoiceListener implements AbsListView.MultiChoiceModeListener
    {
        /**
         * Stores the mode so clearSelection can finish it later.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            actionMode = mode;
            return true;
        }
        /**
         * Returns false because the menu is rebuilt in onItemCheckedStateChanged, not here.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }
        /**
         * Every action goes through handleContextAction, and the mode stays open afterwards.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            handleContextAction(item);
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Ending the mode from the bar or the back button also clears the tracked selection.
            clearSelection();

            if (fileAdapter != null)
            {
                fileAdapter.notifyDataSetChanged();
            }
        }
        /**
         * Updates the selection after each check change, then rebuilds the menu and title.
         * Checking positions 2 and 5 gives the title "2 selected"; unchecking both ends the mode.
         */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            FileEntry selectedEntry;

            try
            {
                // The position indexes files.
                selectedEntry = files.get(position);

                // Track the checked entries by their list position
                if (checked)
                {
                    // The first check turns on multi-select mode, which changes what back does and
                    // which action rules apply.
                    multiSelectMode = true;
                    fileAdapter.notifyDataSetChanged();
                    selectedFiles.add(selectedEntry);
                    checkedFilesByPosition.put(position, selectedEntry);
                }
                else
                {
                    selectedFiles.remove(selectedEntry);
                    checkedFilesByPosition.remove(position);

                    // Unchecking the last entry ends the mode.
                    if (checkedFilesByPosition.size() == 0)
                    {
                        mode.finish();
                        actionMode = null;
                    }
                }

                // With exactly one entry checked, single-item actions target it; after unchecking
                // down to one, the remaining entry is the first in selectedFiles.
                if (checkedFilesByPosition.size() == 1)
                {
                    selectedItem = selectedFiles.get(0);
                }

                Menu cabMenu = mode.getMenu();
                // The allowed actions depend on the whole selection, so the menu is rebuilt on
                // every change.
                prepareContextMenu(cabMenu);
                // The count comes from the position map.
                mode.setTitle(checkedFilesByPosition.size() + " selected");
            }
            catch (Throwable ex)
            {
                Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                reportCrash(sw.toString());
            }
        }
    }

    /**
     * Ends a multi-selection: the highlight is cleared on both views, the tracked entries are
     * emptied and the action mode is finished. It does nothing outside multi-select mode.
     */
    public void clearSelection()
    {
        try
        {
            if (multiSelectMode)
            {
                ListView listView = findViewById(R.id.fileList);
                GridView gridView = findViewById(R.id.filemanagerIconsView);
                LinearLayout child;

                // getChildAt counts only rows currently on screen, so indexes past them return
                // null and are skipped.
                for (int i = 0; i < fileAdapter.getCount(); i++)
                {
                    // Each row or cell view is expected to be a LinearLayout.
                    child = (LinearLayout) listView.getChildAt(i);

                    if (child != null)
                    {
                        if (child.isActivated())
                        {
                            child.setActivated(false);
                        }
                    }

                    child = (LinearLayout) gridView.getChildAt(i);

                    if (child != null)
                    {
                        if (child.isActivated())
                        {
                            child.setActivated(false);
                        }
                    }
                }

                // The collections are cleared before the mode is finished.
                selectedFiles.clear();
                checkedFilesByPosition.clear();
                multiSelectMode = false;
                actionMode.finish();
                actionMode = null;
            }
        }
        catch (Throwable ex)
        {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            reportCrash(sw.toString());
        }
    }

    /**
     * Sorts files with the name comparator and refreshes both adapters when both exist. Hiding the
     * ascending arrow and showing the descending one makes the next arrow tap reverse the order.
     */
    public final void sortByNameAsc()
    {
        Collections.sort(files, FileEntry.BY_NAME);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortNameAsc).setVisibility(View.GONE);
        findViewById(R.id.sortNameDesc).setVisibility(View.VISIBLE);
    }

    /**
     * The descending order is the ascending sort reversed.
     */
    public final void sortByNameDesc()
    {
        Collections.sort(files, FileEntry.BY_NAME);
        Collections.reverse(files);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortNameDesc).setVisibility(View.GONE);
        findViewById(R.id.sortNameAsc).setVisibility(View.VISIBLE);
    }

    /**
     * The date counterpart of sortByNameAsc, using the date comparator and swapping the date
     * arrows.
     */
    public final void sortByDateAsc()
    {
        Collections.sort(files, FileEntry.BY_DATE);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortDateAsc).setVisibility(View.GONE);
        findViewById(R.id.sortDateDesc).setVisibility(View.VISIBLE);
    }

    /**
     * The ascending date order, reversed.
     */
    public final void sortByDateDesc()
    {
        Collections.sort(files, FileEntry.BY_DATE);
        Collections.reverse(files);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortDateDesc).setVisibility(View.GONE);
        findViewById(R.id.sortDateAsc).setVisibility(View.VISIBLE);
    }

    /**
     * The source drive counterpart, using the drive comparator and swapping the drive arrows.
     */
    public final void sortByDriveAsc()
    {
        Collections.sort(files, FileEntry.BY_DRIVE);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortDriveAsc).setVisibility(View.GONE);
        findViewById(R.id.sortDriveDesc).setVisibility(View.VISIBLE);
    }

    /**
     * The ascending drive order, reversed.
     */
    public final void sortByDriveDesc()
    {
        Collections.sort(files, FileEntry.BY_DRIVE);
        Collections.reverse(files);

        if (fileAdapter != null && iconAdapter != null)
        {
            fileAdapter.notifyDataSetChanged();
            iconAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.sortDriveDesc).setVisibility(View.GONE);
        findViewById(R.id.sortDriveAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Downloads one entry through DownloadManager. On Android M and later, without write
     * permission it requests the permission with code 1 and returns. The grant handler then
     * rebuilds the URL from selectedItem, so the entry passed in should be selectedItem.
     */
    public void downloadFile(FileEntry entry)
    {
        // Below Android M the permission is granted at install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                return;
            }
        }

        // Parameter mapping: owner goes in parentId, parentId in size, sourceDrive in accountName
        // and description in view; the grant handler builds the same URL.
        String downloadUrl = getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(entry.id) + "&parentId=" + Uri.encode(entry.owner)
                + "&path=" + Uri.encode(entry.path) + "&size=" + Uri.encode(entry.parentId) + "&accountName=" + Uri.encode(entry.sourceDrive) + "&view=" + Uri.encode(entry.description);

        enqueueDownload(downloadUrl, entry.displayName);
    }

    /**
     * Downloads every entry in selectedFiles as one server-built archive; without permission it
     * requests code 2, and the grant handler repeats this build.
     */
    public void downloadSelectedAsZip()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                return;
            }
        }

        StringBuilder paths, fileIds, fileSizes, accounts, providers;

        paths = new StringBuilder();
        fileIds = new StringBuilder();
        fileSizes = new StringBuilder();
        accounts = new StringBuilder();
        providers = new StringBuilder();

        // Each entry adds one repeated key per field, so the server receives the fields as
        // parallel lists in selection order.
        for (FileEntry entry : selectedFiles)
        {
            paths.append("items=").append(Uri.encode(entry.path)).append("&");
            fileIds.append("fileIds=").append(Uri.encode(entry.id)).append("&");
            fileSizes.append("fileSizes=").append(Uri.encode(entry.parentId)).append("&");
            accounts.append("accounts=").append(Uri.encode(entry.sourceDrive)).append("&");
            providers.append("providers=").append(Uri.encode(entry.description)).append("&");
        }

        paths.substring(0, paths.length() - 1);
        fileIds.substring(0, fileIds.length() - 1);
        fileSizes.substring(0, fileSizes.length() - 1);

        // The epoch milliseconds currently have 13 digits. Characters 8 to 12 are the last five,
        // so 1700000012345 gives "12345-mivinex-files.zip".
        String zipName = ((new Date().getTime()) + "").substring(8, 13) + "-" + "mivinex-files.zip";
        // The server creates the archive under toFilename, and the same name is used for the local
        // file.
        String downloadUrl = getString(R.string.filemanager_url) + "?action=downloadMultiple&" + paths + "&"
                + fileIds + "&" + fileSizes + "&toFilename=" + zipName + "&" + accounts + "&" + providers;
        enqueueDownload(downloadUrl, zipName);
    }

    /**
     * Queues a download to the public Downloads folder under the given title. The title also sets
     * the notification text and the MIME type, and the cookies stored for the URL go into a Cookie
     * header.
     */
    public final void enqueueDownload(String downloadUrl, String title)
    {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request downloadRequest;

        downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The title is shown in the notification and the downloads list.
        downloadRequest.setTitle(title);
        // Lets the media scanner index the finished file.
        downloadRequest.allowScanningByMediaScanner();
        // A file with the same name already in Downloads may get a different name from
        // DownloadManager.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
        // The notification stays visible while downloading and after completion.
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setVisibleInDownloadsUi(true);
        // The MIME type comes from the title's extension: "report.pdf" gives "pdf" and then
        // "application/pdf"; an unknown extension gives null.
        downloadRequest.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(title)));

        // Add the session cookie to the request headers
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        // The cookies the store holds for the download URL are sent, the session cookie among
        // them. This assumes a CookieManager is installed as the default CookieHandler.
        List<HttpCookie> cookies = cookieManager.getCookieStore().get(java.net.URI.create(downloadUrl));
        // HttpCookie.toString gives name=value for plain cookies, so two cookies produce the
        // header "a=1; b=2".
        downloadRequest.addRequestHeader("Cookie", android.text.TextUtils.join("; ", cookies));

        // Enqueue the download request
        downloadManager.enqueue(downloadRequest);
    }
}
