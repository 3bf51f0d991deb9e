package cyralin.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import java.io.File;
import java.util.ArrayList;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.adapter.StatusImageAdapter;
import cyralin.statusdownloader.helper.AllFilesReadyEvent;
import cyralin.statusdownloader.helper.ImagesListUpdateEvent;
import cyralin.statusdownloader.helper.FileDeletedEvent;
import cyralin.statusdownloader.helper.ImageSavedEvent;
import cyralin.statusdownloader.helper.ItemSpacingDecoration;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.helper.ListViewTypeChangedEvent;
import cyralin.statusdownloader.helper.ScrollDownEvent;
import cyralin.statusdownloader.helper.ScrollUpEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Screen listing the image files from the file manager, as a vertical list or a two-column grid. It
 * reloads on a swipe or an ImagesListUpdateEvent and posts an event for each scroll step.
 */
public class ImagesFragment extends Fragment {

    private static final String TAG = ImagesFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<File> allFiles;
    private ArrayList<File> oldFiles;
    private StatusImageAdapter adapter;

    private TextView emptyView;
    private Button howToUseButton;

    private int listType = ListConstants.DEFAULT_LIST_TYPE;
    private RecyclerView.LayoutManager layoutManager;
    private DividerItemDecoration dividerDecoration;
    private ItemSpacingDecoration spacingDecoration;

    public ImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Flips between the two list types, saves the choice, and rebuilds the layout if a view
     * exists. listType is updated even when there is no view, so a view built later uses the new
     * type.
     */
    private void toggleListViewType() {

        if(listType == ListConstants.DEFAULT_LIST_TYPE){
            listType = ListConstants.ALTERNATE_LIST_TYPE;
        } else {
            listType = ListConstants.DEFAULT_LIST_TYPE;
        }

        // Stored before the null check so the choice survives without a view. onCreate reads the
        // same "list_type" key, as do the other two fragments.
        SDApp.getInstance().getPrefs().putInt("list_type", listType);

        if(recyclerView == null)
            return;

        // Both decoration fields are passed because which one was attached depends on the previous
        // type. The one never built is still null.
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.removeItemDecoration(spacingDecoration);

        // A new adapter is needed because listType is a constructor argument, and items must match
        // the new layout.
        adapter = new StatusImageAdapter(getActivity(), allFiles, listType);

        // ALTERNATE_LIST_TYPE gets a two-column grid; any other value gets a vertical list with a
        // divider.
        if(listType == ListConstants.ALTERNATE_LIST_TYPE) {

            layoutManager = new GridLayoutManager(getActivity(), 2);
            // The third argument is true here but false in onViewCreated, so a grid reached by
            // toggling differs in that flag from one built at setup.
            spacingDecoration = new ItemSpacingDecoration(2, ListConstants.dpToPx(0), true);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs the views looked up in onCreateView; it only switches visibility. A null list counts as
     * empty, like a list of size 0.
     */
    private void updateEmptyState(){

        if(allFiles == null || allFiles.size() <= 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            howToUseButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            howToUseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Exits without touching the adapter when the fresh listing equals the current one.
     * ArrayList.equals compares size and elements in order, and File.equals compares paths, so a
     * reorder alone still triggers a reload.
     */
    private void reloadFiles(){
        oldFiles = SDApp.getInstance().getStatusFileManager().listImages();
        // If allFiles is null, equals returns false and the reload goes ahead.
        if(oldFiles.equals(allFiles))
            return;

        allFiles = SDApp.getInstance().getStatusFileManager().listImages();

        oldFiles.clear();
        oldFiles = null;

        adapter.updateFiles(allFiles);

        updateEmptyState();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        SDApp.eventBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type and files are loaded here, before onCreateView and onViewCreated run, so
        // onViewCreated can pick a layout and fill the adapter straight away.
        listType = SDApp.getInstance().getPrefs().getInt("list_type", ListConstants.DEFAULT_LIST_TYPE);
        allFiles = SDApp.getInstance().getStatusFileManager().listImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_images, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        howToUseButton = view.findViewById(R.id.btn_how_to_use);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return view;
    }

    @Override
    public void onDetach() {
        SDApp.eventBus.unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onAllFilesReady(AllFilesReadyEvent event){
        Log.d(TAG, "onAllFilesReady: size  > " + event.getFiles().size());
    }

    /**
     * A save or delete changes which rows show as saved, so the rows are bound again.
     */
    @Subscribe
    public void onSaved(ImageSavedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDeleted(FileDeletedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onChangeListViewType(ListViewTypeChangedEvent event) {
        toggleListViewType();
    }

    @Subscribe
    public void onUpdateImagesListEvent(ImagesListUpdateEvent event){
        Log.d(TAG, "onUpdateImagesListEvent: ");
        reloadFiles();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the adapter exists and relies only on allFiles from onCreate.
        updateEmptyState();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadFiles();
                        // Reload is synchronous, so the spinner stops right after it, whether or
                        // not the files changed.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        adapter = new StatusImageAdapter(getActivity(), allFiles, listType);

        if(listType == ListConstants.ALTERNATE_LIST_TYPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            // Spacing is requested as 0 dp. Compare the true flag used in toggleListViewType.
            spacingDecoration = new ItemSpacingDecoration(2, ListConstants.dpToPx(0), false);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new FadeInAnimator());

        if(recyclerView.getItemAnimator() != null){
            recyclerView.getItemAnimator().setAddDuration(300L);
            recyclerView.getItemAnimator().setRemoveDuration(100L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
        }

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //Scroll listener that posts the scroll direction
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A callback with dy of 0, such as a purely horizontal move, posts nothing. Each
                // callback posts its own event, so one fling can send many.
                if (dy > 0) {
                    // Scroll Down
                    SDApp.eventBus.post(new ScrollDownEvent());
                }
                else if (dy < 0) {
                    // Scroll Up
                    SDApp.eventBus.post(new ScrollUpEvent());
                }
            }
        });
    }
}
