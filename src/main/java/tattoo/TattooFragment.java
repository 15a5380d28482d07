/*
 * Shows a three-column grid of tattoo images for the category named in the fragment's
 * "categoryName" argument and passes taps to the host activity. onCreateView chooses a FontLoader
 * name array and a color mode, builds a SnapAdapter, and routes each tap to the locked or normal
 * callback by position and subscription state. getFirstItemView and scrollToItem give callers
 * access to the grid while it exists. setMenuVisibility and onActivityResult refresh the grid when
 * a subscription turns active, and the teardown callbacks clear Glide's caches and drop
 * references.
 */
package tattoo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.main.TMPApplication;

import java.util.ArrayList;

import app.font.FontLoader;
import app.gallery.SnapAdapter;
import app.gesture.GestureListener;

public class TattooFragment extends Fragment {


    RecyclerView recyclerView;
    SnapAdapter adapter;
    GestureListener callback;
    String category;
    String []imageNames;
    ArrayList<String> tattooNames=new ArrayList<>();
    /**
     * Passed with each selected name; the category branches below set it to "white" or "colored".
     */
    String colorMode="colored";
    /**
     * Snapshot of the subscription state, taken here before the category lookup; setMenuVisibility
     * uses it to refresh only on the first change to subscribed.
     */
    private boolean unlocked = false;

    /**
     * Remains null unless the Application is a TMPApplication; null counts as not subscribed
     * everywhere below.
     */
    private TMPApplication app = null;

    public TattooFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.item_frag,container,false);

        if (getActivity()!=null){
            Application app = getActivity().getApplication();
            if (app instanceof TMPApplication) {
                this.app = (TMPApplication) app;
            }
        }
        unlocked = app != null && app.hasActiveSubscription();
        // The arguments must be present; comparison is case-sensitive, so "flower" and "heart"
        // only match in lowercase.
        category=getArguments().getString("categoryName");

        // Most categories use "white"; only Colour, Glitter and Metallic use "colored".
        if(category.equals("Abstract")){
            imageNames= FontLoader.abstractTattoos;
            colorMode="white";
        }
        else if(category.equals("Angel")){
            imageNames= FontLoader.angelTattoos;
            colorMode="white";
        }
        else if(category.equals("Butterfly")){
            imageNames= FontLoader.butterflyTattoos;
            colorMode="white";
        }
        else if(category.equals("Colour")){
            imageNames= FontLoader.colourTattoos;
            colorMode="colored";
        }
        else if(category.equals("Cross")){
            imageNames= FontLoader.crossTattoos;
            colorMode="white";
        }
        else if(category.equals("Designing")){
            imageNames= FontLoader.designingTattoos;
            colorMode="white";
        }
        else if(category.equals("Dragon")){
            imageNames= FontLoader.dragonTattoos;
            colorMode="white";
        }
        else if(category.equals("Fire")){
            imageNames= FontLoader.fireTattoos;
            colorMode="white";
        }
        else if(category.equals("Muscle")){
            imageNames= FontLoader.muscleTattoos;
            colorMode="white";
        }
        else if(category.equals("Neck")){
            imageNames= FontLoader.neckTattoos;
            colorMode="white";
        }
        else if(category.equals("Skull")){
            imageNames= FontLoader.skullTattoos;
            colorMode="white";
        }
        else if(category.equals("Wings")){
            imageNames= FontLoader.wingsTattoos;
            colorMode="white";
        }
        else if(category.equals("flower")){
            imageNames= FontLoader.flowerTattoos;
            colorMode="white";
        }
        else if(category.equals("heart")){
            imageNames= FontLoader.heartTattoos;
            colorMode="white";
        }
        else if(category.equals("Glitter")){
            imageNames= FontLoader.glitterTattoos;
            colorMode="colored";
        }
        else if(category.equals("Metallic")){
            imageNames= FontLoader.metallicTattoos;
            colorMode="colored";
        }

        // Fails with ClassCastException unless the host activity implements GestureListener.
        callback= (GestureListener)getActivity();

        RecyclerView rv= (RecyclerView)view.findViewById(R.id.recyclerView_tattoo);
        recyclerView=rv;

        if(imageNames.length>0){
            rv.setHasFixedSize(true);


            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(layoutManager);



            GridLayoutManager gridLayoutManager= new GridLayoutManager(getActivity(),3);
            // This three-column grid replaces the linear manager set just above and is the one the
            // list uses.
            rv.setLayoutManager(gridLayoutManager);

            // Depends on recyclerView, which was assigned just above.
            setupAdapter();

            adapter.setOnSnapClickListener(new SnapAdapter.OnSnapClickListener(){
                @Override
                public void onSnapClicked(int position) {
                    // items after the first six are only free with a subscription
                    if(position > 5 && (app == null || !app.hasActiveSubscription())){
                        callback.onLockedItemSelected(imageNames[position],colorMode);
                    }
                    else {
                        callback.onItemSelected(imageNames[position],colorMode);
                    }
                }
            });
        }

        return  view;
    }

    private void setupAdapter() {
        adapter = new SnapAdapter(getActivity(), imageNames,app);
        recyclerView.setAdapter(adapter);
    }

    public void releaseResources(){
        try{

            Runnable runnable;
            runnable = new Runnable() {
                public void run() {
                    try {
                        // Glide requires the disk cache to be cleared off the main thread, hence
                        // the new thread; the memory cache below is cleared on the calling thread.
                        com.bumptech.glide.Glide.get(getActivity()).clearDiskCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
            com.bumptech.glide.Glide.get(getActivity()).clearMemory();

            // tattooNames becomes null here as well, so nothing may use it after teardown.
            recyclerView=null;
            tattooNames=null;
            adapter=null;
        }catch (Error error){
            error.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Collection is requested after the references above are dropped, whether or not that
        // block threw.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * findViewByPosition returns null when position 0 is not currently laid out, such as after
     * scrolling past it, so callers get null then as well as after teardown.
     */
    public View getFirstItemView() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            return layoutManager.findViewByPosition(0);
        } else {
            return null;
        }
    }
    /**
     * Has no effect once teardown has set recyclerView to null.
     */
    public void scrollToItem(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only request 1111 with RESULT_OK while a subscription is active; it builds the
        // adapter if none exists and the view is still there, otherwise it redraws the cells so
        // locked items open.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK
                && app != null && app.hasActiveSubscription()){

                if(adapter==null){
                    if(recyclerView!=null) setupAdapter();
                }
                else {
                    adapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView=null;
        adapter=null;
        callback=null;
        // The fields above are already null when releaseResources runs and clears the caches
        // again.
        releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Runnable runnable;
        runnable = new Runnable() {
            public void run() {
                try {
                    com.bumptech.glide.Glide.get(getActivity()).clearDiskCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        // adapter is not cleared here directly; releaseResources, called below, sets it to null.
        recyclerView=null;
        callback=null;
        releaseResources();
    }
    @Override
    public void setMenuVisibility(final boolean visible) {
        try {
            if (visible) {
                // Fires when the fragment becomes the visible page; setting unlocked makes the
                // refresh happen once, the first time an active subscription is seen.
                if(!unlocked && app != null && app.hasActiveSubscription())
                {
                    unlocked = true;
                    if (adapter == null)
                    {
                        // Uses recyclerView; an exception from it is caught below, and the
                        // framework call still runs afterwards.
                        setupAdapter();
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        super.setMenuVisibility(visible);

    }
}
