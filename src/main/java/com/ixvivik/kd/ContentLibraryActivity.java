/*
 * Shows a grid of content descriptors and lets the user fetch a newer list from the server,
 * download one or all entries, delete local copies, and return a chosen entry to the caller. Two
 * ContentDescriptorList fields hold the state: mRemoteList is what the grid shows, and mLocalList
 * records what is on disk. onActivityInit marks the matching entries, rebuilds the adapter and
 * refreshes the download-all count. The list fetch runs in an AsyncTask, while content downloads
 * run on plain threads that call downloadByContentID and then post UI updates back to the main
 * thread.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.util.FileUtil;
import com.kd.util.WebUtil;
import com.kd.util.ZipUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The caller gets the selected ContentDescriptor back in the launching intent under RESULT_TYPE,
 * with RESULT_OK.
 */
public class ContentLibraryActivity extends Activity {
    public static final String CONTENT_LIST_TYPE = "type";
    public static final int CONTENT_LIST_TYPE_LOCAL = 0;
    public static final int CONTENT_LIST_TYPE_WEB = 1;

    public static final String RESULT_TYPE = "result";

    /**
     * Static so background download threads can reach the current adapter. setData points it at
     * the adapter, and onDestroy sets it to null so late downloads skip the event.
     */
    private static ContentDownloadEventListener CONTENTS_DOWNLOAD_EVENT_LISTENER;
    private TextView mRequestResourceFileFromServerButton;
    private TextView mDownloadAllButton;
    private TextView mViewDownloadError;
    private View mViewLoading;
    private GridView mContentGridView;


    private ContentDescriptorList mRemoteList;
    private ContentDescriptorList mLocalList;

    private ContentLibraryAdapter mContentAdapter;

    /**
     * Stays false until onActivityInit has run, and onPrepareOptionsMenu hides the options menu
     * while it is false.
     */
    private boolean mIsLoadingFinished;
    /**
     * Written by onPostExecute and read inside the Runnable it posts, to choose between the
     * fallback and the freshly downloaded list.
     */
    private boolean mDownloadSuccess;

    /**
     * Shared between the UI thread and the download-all worker. The Start button sets it true, the
     * Cancel button sets it false, and the worker checks it before each item.
     */
    private boolean allowedContinueDownload;

    public ContentLibraryActivity() {
        this.mIsLoadingFinished = false;
        this.mContentGridView = null;
        allowedContinueDownload = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_library);
        setTitle(getString(R.string.contents_open_msg));

        this.mViewLoading = findViewById(R.id.layout_loading);
        this.mViewDownloadError = (TextView) findViewById(R.id.textview_error_msg);
        this.mContentGridView = (GridView) findViewById(R.id.gridview_content_list);

        this.mRequestResourceFileFromServerButton = (TextView) findViewById(R.id.content_library_request_resource_file);
        this.mRequestResourceFileFromServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading view here; setData hides it again once the fetch result has
                // been applied.
                mViewLoading.setVisibility(View.VISIBLE);
                File listFile = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
                (new DownloadResource_xml(listFile)).execute(null, null);
            }
        });
        this.mDownloadAllButton = (TextView) findViewById(R.id.content_library_download_all);

        this.mDownloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadAllDialog(ContentLibraryActivity.this.getDownloadableList());
            }
        });
        // Hidden until a server list has been fetched, because until then the remote list is only
        // the local one.
        this.mDownloadAllButton.setVisibility(View.GONE);

        // 현재 적용된 리스트 불러오기
        this.mLocalList = ContentDescriptorList.getEmptyDescriptorList();
        this.mRemoteList = ContentDescriptorList.getEmptyDescriptorList();
        // 다운로드된 리스트 받아오기
        File listFile = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
        // 로컬 리스트가 존재하면
        if (listFile.exists()) {
            // When a saved list exists, both fields refer to the same deserialized object, so
            // local and remote start out identical until a server list replaces mRemoteList.
            this.mLocalList = this.mRemoteList = ContentDescriptorList.deserialize(listFile);
        }

        // Must run after both lists are set, because it builds the adapter that
        // getDownloadableList and the filter listener read.
        onActivityInit();

        EditText filter = (EditText) findViewById(R.id.editTextFilter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String filterText = editable.toString();
                // Reads the adapter from the grid on each edit, so the listener keeps working
                // after setData replaces the adapter.
                ContentLibraryAdapter adapter = (ContentLibraryAdapter) mContentGridView.getAdapter();
                adapter.getFilter().filter(filterText);
            }
        });
    }

    private void onActivityInit() {
        // 다운로드된 리스트 상태 진행 (released, downloaded)
        setDownloadState();
        // setDownloadState must run first, so the descriptors are already flagged as downloaded
        // when the adapter is built from them.
        setData(this.mRemoteList, this.mLocalList);

        this.mIsLoadingFinished = true;

        // Asks the framework to call onPrepareOptionsMenu again, which now returns true, so the
        // menu becomes available.
        invalidateOptionsMenu();
        updateUI();
    }

    public void updateUI() {
        // The count reflects the adapter's current filter, so this must be called again after any
        // filtering, download or list change.
        this.mDownloadAllButton.setText(String.format(getString(R.string.contents_download_all), calculateDownloadableCount()));
    }

    private int calculateDownloadableCount() {
        return getDownloadableList().size();
    }

    /**
     * Builds the list from the adapter's filtered items, not the whole remote list, so a hidden
     * entry is never counted or downloaded. An item qualifies if mLocalList has no entry with its
     * id, or has one that is not equals to it. For example, a remote item whose local copy differs
     * is downloaded again.
     */
    private List<ContentDescriptor> getDownloadableList() {
        List<ContentDescriptor> downloadableList = new ArrayList<>();
        // Needs mContentAdapter to be set, which first happens in onActivityInit; calling this
        // before then would find no adapter.
        List<ContentDescriptor> remoteList = ((ContentLibraryAdapter) mContentAdapter).getFilteredItems();


        for (ContentDescriptor content : remoteList) {
            if (this.mLocalList.get(content.getId()) == null) {
                downloadableList.add(content);
            } else {
                if (!this.mLocalList.get(content.getId()).equals(content) ) {
                    downloadableList.add(content);
                }
            }
        }
        return downloadableList;
    }

    /**
     * 로컬 리스트와 일치하는 원격 리스트 항목을 다운로드 완료 상태로 표시한다.
     *
     * @return 빈 리스트
     */
    private List<ContentDescriptor> setDownloadState() {
        List<ContentDescriptor> downloadedList = new ArrayList<ContentDescriptor>();
        for (ContentDescriptor content : this.mRemoteList.getList()) {
            // An entry counts as downloaded only when the local list has the same id and that
            // entry equals the remote one. A changed remote entry therefore stays downloadable.
            if (this.mLocalList.get(content.getId()) != null && true == this.mLocalList.get(content.getId()).equals(content) ) {
                content.setDownloaded();
            }
        }
        return downloadedList;
    }

    /**
     * Sums getSize over the same filtered downloadable list and reports whole megabytes once the
     * total reaches 1 MB, otherwise whole kilobytes. For example, 3,500,000 bytes gives sizeMb 3,
     * so "3 MB". 500,000 bytes gives sizeMb 0 and sizeKb 488, so "488 KB". Both divisions
     * truncate.
     */
    private String calculateDownloadableAllContentSize() {

        long sizeAllByte = 0;

        List<ContentDescriptor> downloadableList = getDownloadableList();

        for (ContentDescriptor downloadable : downloadableList) {
            sizeAllByte += downloadable.getSize();
        }

        long sizeKb = sizeAllByte/1024;
        long sizeMb = sizeAllByte/(1024*1024);

        return String.format(Locale.getDefault(), "%d %s", (0 < sizeMb) ? sizeMb : sizeKb , (0 < sizeMb) ? "MB" : "KB");
    }

    private void setData(final ContentDescriptorList mRemoteLice, final ContentDescriptorList mLocalList) {
        // Only the remote entries for the current content locale go into the adapter; the local
        // list is passed so the adapter can compare against it.
        mContentAdapter = new ContentLibraryAdapter(this, mRemoteLice.getElementByLocale(AppGlobalVar.getInstance().mContentLocale), mLocalList);
        mContentGridView.setAdapter(mContentAdapter);
        mContentGridView.setVisibility(View.VISIBLE);
        // Download threads report through this static field, so it must follow the newest adapter
        // each time the data is rebuilt.
        CONTENTS_DOWNLOAD_EVENT_LISTENER = mContentAdapter;

        mContentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentDescriptor contentDescriptor = (ContentDescriptor) mContentAdapter.getItem(position);
                // Reuses the launching intent as the result, so any extras the caller passed come
                // back along with the chosen descriptor.
                Intent intent = ContentLibraryActivity.this.getIntent();
                intent.putExtra(RESULT_TYPE, contentDescriptor);
                setResult(Activity.RESULT_OK, intent);
                ContentLibraryActivity.this.finish();
            }
        });
        // Enables long-press menus on grid items, which onCreateContextMenu and
        // onContextItemSelected turn into per-item deletion.
        registerForContextMenu(mContentGridView);
        mViewLoading.setVisibility(View.GONE);
        mViewDownloadError.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the filtering menu from showing before the adapter exists.
        return (this.mIsLoadingFinished) ? true : false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == this.mContentGridView.getId()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.content_library, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the selection without acting if the adapter has not been built yet.
        if (this.mContentAdapter == null) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_filtering_by_newest:
                this.mContentAdapter.filterDataSet(ContentDescriptor.FILTER_STR[0], null);
                break;
            case R.id.action_filtering_by_downloadable:
                this.mContentAdapter.filterDataSet(ContentDescriptor.FILTER_STR[1], null);
                break;
            case R.id.action_filtering_by_all:
                this.mContentAdapter.filterDataSetBySubject(null);
                break;
            case R.id.action_filtering_by_physics:
                this.mContentAdapter.filterDataSetBySubject(ContentDescriptor.SUBJECT_STR[0]);
                break;
            case R.id.action_filtering_by_chemistry:
                this.mContentAdapter.filterDataSetBySubject(ContentDescriptor.SUBJECT_STR[1]);
                break;
            case R.id.action_filtering_by_biology:
                this.mContentAdapter.filterDataSetBySubject(ContentDescriptor.SUBJECT_STR[2]);
                break;
            case R.id.action_filtering_by_earthscience:
                this.mContentAdapter.filterDataSetBySubject(ContentDescriptor.SUBJECT_STR[3]);
                break;
            case R.id.action_filtering_by_elementary:
                this.mContentAdapter.filterDataSetByGrade(ContentDescriptor.GRADE_STR[0]);
                break;
            case R.id.action_filtering_by_middle:
                this.mContentAdapter.filterDataSetByGrade(ContentDescriptor.GRADE_STR[1]);
                break;
            case R.id.action_filtering_by_high:
                this.mContentAdapter.filterDataSetByGrade(ContentDescriptor.GRADE_STR[2]);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Filtering changes the adapter's filtered items, so the download-all count must be
        // recomputed.
        updateUI();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int menuId;
        // The web filtering menu is inflated whatever the list type; getListType likewise always
        // reports CONTENT_LIST_TYPE_WEB.
        menuId = R.menu.content_library_filtering_web;
        inflater.inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The position is an index into the adapter's current items, which is what
                // deleteLocalContent expects.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                deleteLocalContent(info.position);
                returnVal = true;
                break;
            default:
                returnVal = super.onContextItemSelected(item);
        }
        return returnVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CONTENTS_DOWNLOAD_EVENT_LISTENER = null;
    }

    /**
     * Swaps the grid and loading view for the error text, using the given string resource id as
     * the message.
     */
    private void onFail(int mesgId) {
        this.mContentGridView.setVisibility(View.GONE);
        this.mViewLoading.setVisibility(View.GONE);
        this.mViewDownloadError.setVisibility(View.VISIBLE);
        this.mViewDownloadError.setText(mesgId);
    }

    /**
     * 컨텐츠 다운로드 버튼을 눌렀을 때 실행되는 함수
     *
     * @param holder 컨텐츠 뷰 홀더
     */
    public void onDownloadClick(View v, ContentLibraryAdapter.ViewHolder holder, final ContentDescriptor desc) {
        // The holder is switched to its progress state before the thread starts. The final state
        // comes later through the static listener, when downloadByContentID reports success or
        // failure.
        holder.setProgressing();
        // The download and unzip block, so they run off the UI thread, and updateUI is posted back
        // afterwards because the downloadable count changed.
        Thread mBackground = new Thread(new Runnable() {
            /**
             * 백그라운드 다운로드
             */
            @Override
            public void run() {
                downloadByContentID(desc.getId());
                ContentLibraryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        });
        mBackground.start();
    }

    /**
     * 다운로드가 아닌 압축풀기가 된다면 실패로 간주해야 한다.
     * 1. 네트워크 실패 -> 단순한 파일 다운로드가 되지 않을 때 (webUtil에서 실패)
     * 2. 컨텐츠 오류 -> 다운로드 파일이 존재하나 압축이 풀리지 않을 때 (new File이 존재하지 않으면 된다.)
     *
     * @param id 다운로드할 컨텐츠 ID
     */
    private void downloadByContentID(int id) {
        // Runs on a background thread. The descriptor is looked up by id in mRemoteList, not taken
        // from the caller.
        ContentDescriptor desc = this.mRemoteList.get(id);
        String downloadFileUrl = desc.getDownloadUrl(ContentDescriptor.Type.Content);
        File zipFile = desc.getZipFile(ContentDescriptor.Type.Content);
        IOException exception = null;
        try {

            // Marks the descriptor as in progress before any I/O. Both the failure path and the
            // success path remove it again, so it never stays registered.
            ContentDownloadingState.getInstance().add(desc);

            WebUtil.fileDownloadViaHttp(downloadFileUrl, zipFile, true, null);

            File desFile = desc.getUnpackDirectory(ContentDescriptor.Type.Content);
            // Clears and recreates the unpack directory before extracting, so files from an
            // earlier version of the content do not mix with the new ones.
            FileUtil.delete(desFile);
            desFile.mkdirs();
            ZipUtil.unzipFile(zipFile, desFile, true, null, null, null);
        } catch (IOException e) {
            Log.e("SK", e.toString());
            exception = e;
            e.printStackTrace();
            ContentDownloadingState.getInstance().remove(desc);
            // Copies the static field into a local first, so the null check and the call use the
            // same reference even if onDestroy clears the field in between.
            ContentDownloadEventListener listener = CONTENTS_DOWNLOAD_EVENT_LISTENER;
            if (listener != null) {
                listener.onDownloadEvent(desc.getId(), false);
            }
        }

        // mLocalList is updated only when both the download and the unzip finished without an
        // IOException. A failed item therefore stays downloadable.
        if (null == exception) {
            this.mLocalList.add(desc);
            ContentDownloadingState.getInstance().remove(desc);
            ContentDownloadEventListener listener = CONTENTS_DOWNLOAD_EVENT_LISTENER;
            if (listener != null) {
                listener.onDownloadEvent(desc.getId(), true);
            }
        }
    }

    /**
     * 삭제는 하나의 composite 동작이다.
     * 1. 파일 삭제
     * 2. 리스트 갱신
     * 3. 리스트 반영된 뷰 어댑터 갱신
     *
     * @param position 삭제할 아이템의 포지션 ( 어댑터로 부터 )
     */
    private void deleteLocalContent(int position) {
        // The descriptor is taken from the adapter, which is the same index space as the context
        // menu position. The zip and the unpacked directory are both removed before the lists are
        // updated.
        ContentDescriptor desc = (ContentDescriptor) this.mContentAdapter.getItem(position);
        FileUtil.delete(desc.getZipFile(ContentDescriptor.Type.Content));
        FileUtil.delete(desc.getUnpackDirectory(ContentDescriptor.Type.Content));
        this.mLocalList.remove(desc);
        this.mContentAdapter.remove(position);
        this.mContentAdapter.notifyDataSetChanged();
    }

    private void showDownloadAllDialog(final List<ContentDescriptor> downloadableList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both count and size come from the current filtered downloadable list, computed when the
        // dialog opens.
        builder.setMessage(String.format(getString(R.string.contents_do_you_download_all), calculateDownloadableCount(), calculateDownloadableAllContentSize()));
        builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Set before the worker starts, so the first loop check lets the download proceed.
                allowedContinueDownload = true;

                AlertDialog.Builder builderDownload = new AlertDialog.Builder(ContentLibraryActivity.this);
                builderDownload.setMessage(R.string.contents_downloading);

                View progressView = LayoutInflater.from(ContentLibraryActivity.this).inflate(R.layout.content_download_state_view, null, false);

                final ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.content_download_progressbar);
                final TextView textView = (TextView) progressView.findViewById(R.id.content_download_textview);
                // The bar's maximum is the number of items in the list taken when this dialog was
                // opened, one step per item.
                progressBar.setMax(downloadableList.size());
                progressBar.setProgress(0);
                textView.setText(String.format(Locale.getDefault(), "%d / %d", 0, downloadableList.size()) );

                builderDownload.setView(progressView);

                builderDownload.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only stops the worker before its next item; an item already downloading
                        // runs to completion. AlertDialog buttons dismiss the dialog, so the early
                        // return below leaves nothing open.
                        allowedContinueDownload = false;
                    }
                });
                // Prevents back-press dismissal, so Cancel is the only way to stop the loop.
                builderDownload.setCancelable(false);

                final AlertDialog loadingDialog = builderDownload.create();
                loadingDialog.show();

                Thread mBackground = new Thread(new Runnable() {
                    /**
                     * 백그라운드 다운로드
                     */
                    @Override
                    public void run() {
                        // Works through the snapshot list in order. For five items, the first
                        // completed one posts "1 / 5" and the last one "5 / 5".
                        for (int count = 0; count < downloadableList.size() ; ++count) {
                            if (!allowedContinueDownload) {
                                return;
                            }
                            downloadByContentID(downloadableList.get(count).getId());
                            // Copied into a final local so the posted Runnable captures this
                            // iteration's value.
                            final int progress = count+1;
                            ContentLibraryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progressBar.setProgress(progress);
                                        textView.setText(String.format(Locale.getDefault(), "%d / %d", progress, downloadableList.size()) );
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    updateUI();
                                }
                            });
                        }

                        // Reached only when every item was attempted without a cancel, since a
                        // cancel returns from run before this point.
                        ContentLibraryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
                mBackground.start();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    class DownloadResource_xml extends AsyncTask<Void, Void, Boolean> {
        private final File remoteFile;

        DownloadResource_xml(File localFile) {
            // Requires a real file, because its parent directory decides where the temporary list
            // is written.
            if (localFile == null) {
                throw new IllegalArgumentException("null이면 안된다! 무조건 빈 것이라도 넘기도록 하자");
            }
            // The fetched list goes to a separate temporary file, so the saved list file itself is
            // never overwritten by this download.
            this.remoteFile = new File(localFile.getParent() + File.separator + "resource_files_temp.xml");

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String remoteXmlAddr = ContentDescriptor.getListFileDownloadUrl(ContentDescriptor.Type.Content);
            try {
                Log.e("SK", remoteXmlAddr);
                // A failed download returns false instead of throwing, and onPostExecute then
                // falls back to the local list.
                WebUtil.fileDownloadViaHttp(remoteXmlAddr, this.remoteFile, true, null);
            } catch (IOException e) {
                Log.i("SK", "Check Update // Can't download XML");
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            mDownloadSuccess = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mDownloadSuccess) {
                        // On failure the grid shows the local list again, and the download-all
                        // button stays hidden.
                        mRemoteList = mLocalList;
                        Toast.makeText(ContentLibraryActivity.this, R.string.content_list_view_errmsg_cannot_download_list, Toast.LENGTH_LONG).show();
                    } else {
                        // On success the temporary file becomes the remote list, and the request
                        // button is swapped for download-all.
                        mRemoteList = ContentDescriptorList.deserializeDownloaded(remoteFile);
                        mRequestResourceFileFromServerButton.setVisibility(View.GONE);
                        mDownloadAllButton.setVisibility(View.VISIBLE);
                    }
                    mViewLoading.setVisibility(View.GONE);
                    // Rebuilds the adapter and recomputes the download state against whichever
                    // list was chosen above.
                    onActivityInit();
                }
            });
        }
    }

    /**
     * Returns CONTENT_LIST_TYPE_WEB regardless of any intent extra.
     */
    public int getListType() {
        return CONTENT_LIST_TYPE_WEB;
    }
}
