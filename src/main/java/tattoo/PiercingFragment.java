/*
 * Shows a three-column grid of piercing images for the category named in the fragment's
 * "categoryName" argument and reports taps to the host activity. onCreateView picks the name array
 * from FontLoader, builds a SnapAdapter over it, and sends each tap to either the normal or the
 * locked callback, depending on position and the application's subscription state.
 * setMenuVisibility and onActivityResult rebuild or refresh the adapter once a subscription
 * becomes active. The destroy callbacks clear Glide's caches and drop view references.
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

public class PiercingFragment extends Fragment {


    RecyclerView recyclerView;
    SnapAdapter adapter;
    GestureListener callback;
    String category;
    String []imageNames;
    ArrayList<String> tattooNames=new ArrayList<>();
    /**
     * Sent with every selected name to the host; every category in this fragment uses "colored".
     */
    String colorMode="colored";
    /**
     * Subscription state when the view was built; setMenuVisibility compares against it so the
     * grid refreshes only on the first change to subscribed.
     */
    private boolean unlocked = false;

    /**
     * Stays null when the Application is not a TMPApplication; every subscription check here
     * treats null as not subscribed.
     */
    private TMPApplication app = null;

    public PiercingFragment() {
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

        // The argument bundle must be present; names are matched case-sensitively against the
        // branches below.
        category=getArguments().getString("categoryName");

        if(category.equals("Ball")){
            imageNames= FontLoader.ballPiercings;
            colorMode="colored";
        }
        else if(category.equals("Barbells")){
            imageNames= FontLoader.barbellPiercings;
            colorMode="colored";
        }
        else if(category.equals("Circular")){
            imageNames= FontLoader.circularPiercings;
            colorMode="colored";
        }
        else if(category.equals("Ear")){
            imageNames= FontLoader.earPiercings;
            colorMode="colored";
        }
        else if(category.equals("Flesh")){
            imageNames= FontLoader.fleshPiercings;
            colorMode="colored";
        }
        else if(category.equals("Labret")){
            imageNames= FontLoader.labretPiercings;
            colorMode="colored";
        }
        else if(category.equals("Navel")){
            imageNames= FontLoader.navelPiercings;
            colorMode="colored";
        }
        else if(category.equals("Nose")){
            imageNames= FontLoader.nosePiercings;
            colorMode="colored";
        }
        else if(category.equals("Scaffold")){
            imageNames= FontLoader.scaffoldPiercings;
            colorMode="colored";
        }
        else if(category.equals("Tongue")){
            imageNames= FontLoader.tonguePiercings;
            colorMode="colored";
        }

        // Throws ClassCastException if the host activity does not implement GestureListener.
        callback= (GestureListener)getActivity();

        RecyclerView rv= (RecyclerView)view.findViewById(R.id.recyclerView_tattoo);
        recyclerView=rv;
        unlocked = app != null && app.hasActiveSubscription();
        if(imageNames.length>0){
            rv.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(layoutManager);



            GridLayoutManager gridLayoutManager= new GridLayoutManager(getActivity(),3);
            // Replaces the linear manager set just above, so the list is shown as a three-column
            // grid.
            rv.setLayoutManager(gridLayoutManager);

            // setupAdapter uses recyclerView, so it must come after the field is assigned above.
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
                        // Glide requires clearing the disk cache off the main thread, hence the
                        // new thread; clearMemory below runs on the calling thread.
                        com.bumptech.glide.Glide.get(getActivity()).clearDiskCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
            com.bumptech.glide.Glide.get(getActivity()).clearMemory();

            // Dropping these references lets the view and adapter be collected; tattooNames is
            // also set to null, so nothing may read it afterwards.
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
        // Finalization and collection are requested whether or not the block above threw.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A successful return from request 1111 matters only if a subscription is now active; the
        // adapter is then built if missing and the view still exists, or told its data changed so
        // locked cells redraw.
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
        // By this point the fields above are already null; releaseResources then clears the caches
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
        // releaseResources, called next, repeats this cache clearing and also drops tattooNames.
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        recyclerView=null;
        adapter=null;
        callback=null;
        releaseResources();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        try {
            if (visible) {
                // Runs when the fragment becomes the visible page; because unlocked is set here,
                // the refresh happens once, on the first visibility after a subscription becomes
                // active.
                if(!unlocked && app != null && app.hasActiveSubscription())
                {
                    unlocked = true;
                    if (adapter == null)
                    {
                        // setupAdapter reads recyclerView; any exception it throws is caught
                        // below, and the framework call still runs.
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
