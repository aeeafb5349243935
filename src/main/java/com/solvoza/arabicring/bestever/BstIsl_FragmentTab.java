/*
 * Shows a list of bundled ringtones, previews them, and opens a detail screen for the one the user
 * picks, sometimes after an interstitial ad. onCreate builds `list` from the parallel arrays
 * `name`, `id` and `bgs`, decoding each raw track once to read its duration. `ListAdapter` draws
 * rows from `list`, and its play button drives the single shared `mediaPlayer`, while each ring's
 * playing flag selects the row's icon and animation. An item click stops any preview and stores
 * the launch in `intent`, which is started right away, from the ad's close callback, or from
 * `goInfo`. The host activity must implement `OnFACallLisner` and receives code 0 for a footer
 * click, 1 before an ad shows and 2 after the ad flow ends.
 */
package com.solvoza.arabicring.bestever;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetia.BstIsl_MyConstants;
import com.talnetia.BstIsl_MyRing;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BstIsl_FragmentTab extends Fragment {

    /**
     * Key under which the selected ring is put into the launch intent's extras.
     */
    public static String flag = "Mhq_MyRing";
    /**
     * The one player shared by the duration scan, the preview button, item clicks and the
     * lifecycle methods. Each path releases the old player before it creates a new one, so at most
     * one player is held.
     */
    MediaPlayer mediaPlayer;
    InterstitialAd interstitial;
    /**
     * Pending launch of the detail screen, built on each item click and null before the first one.
     */
    Intent intent;
    AdRequest adRequest;
    int adCount = 0;
    Context context;
    ListView listView;
    ListAdapter adapter;
    RelativeLayout lastitem;
    View footview;
    /**
     * True from an item click until the detail screen is launched, by any of the three launch
     * paths.
     */
    boolean isloading;

    OnFACallLisner callLisner;
    OnFACallLisner callLisner1;

    /**
     * The cast throws ClassCastException unless the host activity implements OnFACallLisner. The
     * stored context is later used for startActivity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = (Activity) activity;
        callLisner = (OnFACallLisner) activity;
    }

    /**
     * Background name for each ring, read as bgs[i] in onCreate, so it needs at least as many
     * entries as `id` (46 here).
     */
    String[] bgs = {

            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg",
            "mhq_brd12.jpg"};


    /**
     * Both message codes show the interstitial, but only code 0 is sent, 500 ms after mesg(1). The
     * ad therefore appears after the host has already been told that one is coming.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                interstitial.show();
            } else if (msg.what == 1) {
                interstitial.show();
            }
        }
    };

    /**
     * Order matters here. The ad listener must be set before the first load, and the ring list
     * must be complete before onCreateView gives it to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(getContext());
        interstitial.setAdUnitId(BstIsl_MyConstants.AD_UNIT_IDC);


        // Only a closed ad launches the detail screen in the ad path. A new ad is requested first,
        // so the next ad click may find one loaded.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                isloading = false;
                callLisner.mesg(2);
                context.startActivity(intent);
            }
        });
        requestNewInterstitial();
        // The pattern has no hour field, so the duration in milliseconds is shown as minutes and
        // seconds. In a time zone with a whole-hour offset, 95000 ms formats as 01:35.
        formatter = new SimpleDateFormat("mm:ss");
        // Build the ring list, reading each track's duration
        for (int i = 0; i < id.length; i++) {
            // The previous player is released before the next track is opened, so the scan holds
            // one player at a time. The last one stays in mediaPlayer until a preview or onDestroy
            // releases it.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // MediaPlayer.create returns null when a track cannot be prepared, and that track is
            // then left out of `list`. List positions can then fall behind array indexes: if track
            // 3 fails, position 2 holds track 4.
            mediaPlayer = MediaPlayer.create(getContext(), id[i]);
            if (mediaPlayer != null) {
                myRing = new BstIsl_MyRing(name[i], id[i], formatter.format(mediaPlayer.getDuration()), bgs[i]);
                list.add(myRing);
            }
        }

    }

    /**
     * The footer is added before setAdapter so that ListView wraps the adapter with it. Its inner
     * item sends mesg(0) to the host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bsti_ring_tab1, null);

        footview = inflater.inflate(R.layout.bsti_tab1_footview, null);
        listView = view.findViewById(R.id.betisl_myring_list);
        lastitem = footview.findViewById(R.id.betisl_ring_tab1_list_item_last);

        listView.addFooterView(footview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        lastitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callLisner.mesg(0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position,
                                    long rowId) {
                // Any preview is stopped and every playing flag cleared before leaving, so no row
                // still shows as playing on return.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setPlaying(false);
                }
                myRing = list.get(position);

                adapter.notifyDataSetChanged();
                intent = new Intent();
                intent.setClass(getContext(), BstIsl_MyRingInfo.class);
                Bundle bundle = new Bundle();
                // putSerializable takes a Serializable, so BstIsl_MyRing must implement it.
                bundle.putSerializable(flag, myRing);
                intent.putExtras(bundle);
                isloading = true;
                // An interstitial is tried on every other item click
                if (isAD) {
                    // `isAD` starts true, so clicks 1, 3, 5 and so on take this branch and clicks
                    // 2, 4 and so on launch directly.
                    callLisner.mesg(1);
                    // If an ad is loaded, the launch waits for onAdClosed. If not, another ad is
                    // requested and the screen opens now, with mesg(2) closing the flow as the
                    // close callback would.
                    if (interstitial.isLoaded()) {
                        handler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        requestNewInterstitial();
                        isloading = false;
                        callLisner.mesg(2);
                        context.startActivity(intent);
                    }
                    // Wraps to 0 when it reaches 3, so it stays between 0 and 2.
                    adCount++;
                    if (adCount == 3) {
                        adCount = 0;
                    }
                    isAD = false;
                } else {
                    isloading = false;
                    isAD = true;
                    context.startActivity(intent);
                }


            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Flags are cleared and the rows refreshed so every play icon and animation resets. The player
     * is released here only while it is playing; otherwise onDestroy releases it.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setPlaying(false);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Called at creation, after each ad closes, and when a click finds no ad loaded. The request
     * registers one test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitial.loadAd(adRequest);

    }

    /**
     * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView Name;
        TextView Time;
        ImageView icon;
        ImageView play;
        ImageView ani;
        /**
         * Taken from the drawable of the `ani` image, which must be an AnimationDrawable or the
         * cast fails.
         */
        public AnimationDrawable animationDrawable;
    }

    /**
     * Row icon for each list position: five images repeated, 46 entries in all. They are read by
     * list position, which is valid because `list` never has more rings than `id`.
     */
    int[] iconids = new int[]{

            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3,
            R.mipmap.bssti_b4,
            R.mipmap.bssti_b5,
            R.mipmap.bssti_b1,
            R.mipmap.bssti_b2,
            R.mipmap.bssti_b3

    };

    /**
     * Raw ringtone resources. Index i goes with name[i] and bgs[i].
     */
    int[] id = new int[]{R.raw.islamic_ring1, R.raw.islamic_ring2, R.raw.islamic_ring3,
            R.raw.islamic_ring4, R.raw.islamic_ring5, R.raw.islamic_ring6, R.raw.islamic_ring7,
            R.raw.islamic_ring8, R.raw.islamic_ring9, R.raw.islamic_ring10, R.raw.islamic_ring11,
            R.raw.islamic_ring12, R.raw.islamic_ring13, R.raw.islamic_ring14, R.raw.islamic_ring15,
            R.raw.islamic_ring16, R.raw.islamic_ring17, R.raw.islamic_ring18, R.raw.islamic_ring19,
            R.raw.islamic_ring20, R.raw.islamic_ring21, R.raw.islamic_ring22, R.raw.islamic_ring23,
            R.raw.islamic_ring24, R.raw.islamic_ring25, R.raw.islamic_ring26, R.raw.islamic_ring27,
            R.raw.islamic_ring28, R.raw.islamic_ring29, R.raw.islamic_ring30, R.raw.islamic_ring31,
            R.raw.islamic_ring32, R.raw.islamic_ring33, R.raw.islamic_ring34, R.raw.islamic_ring35,
            R.raw.islamic_ring36, R.raw.islamic_ring37, R.raw.islamic_ring38, R.raw.islamic_ring39,
            R.raw.islamic_ring40, R.raw.islamic_ring41, R.raw.islamic_ring42, R.raw.islamic_ring43,
            R.raw.islamic_ring44, R.raw.islamic_ring45, R.raw.islamic_ring46

    };
    /**
     * Flips on each item click so that ads are tried on alternate clicks.
     */
    boolean isAD = true;
    DateFormat formatter;
    BstIsl_MyRing myRing;
    /**
     * Filled once in onCreate. Each ring's playing flag is true only for the ring that
     * `mediaPlayer` is currently looping.
     */
    List<BstIsl_MyRing> list = new ArrayList<BstIsl_MyRing>();

    /**
     * Each name ends in ".MP3" and must be at least four characters long, because getView cuts off
     * the last four.
     */
    String[] name = new String[]{"islamic Ring 1.MP3","islamic Ring 2.MP3","islamic Ring 3.MP3","islamic Ring 4.MP3","islamic Ring 5.MP3",

            "islamic Ring 6.MP3","islamic Ring 7.MP3","islamic Ring 8.MP3","islamic Ring 9.MP3","islamic Ring 10.MP3",

            "islamic Ring 11.MP3","islamic Ring 12.MP3","islamic Ring 13.MP3","islamic Ring 14.MP3","islamic Ring 15.MP3",

            "islamic Ring 16.MP3","islamic Ring 17.MP3","islamic Ring 18.MP3","islamic Ring 19.MP3","islamic Ring 20.MP3",

            "islamic Ring 21.MP3","islamic Ring 22.MP3","islamic Ring 23.MP3","islamic Ring 24.MP3","islamic Ring 25.MP3",

            "islamic Ring 26.MP3","islamic Ring 27.MP3","islamic Ring 28.MP3","islamic Ring 29.MP3","islamic Ring 30.MP3",

            "islamic Ring 31.MP3","islamic Ring 32.MP3","islamic Ring 33.MP3","islamic Ring 34.MP3","islamic Ring 35.MP3",

            "islamic Ring 36.MP3","islamic Ring 37.MP3","islamic Ring 38.MP3","islamic Ring 39.MP3","islamic Ring 40.MP3",

            "islamic Ring 41.MP3","islamic Ring 42.MP3","islamic Ring 43.MP3","islamic Ring 44.MP3","islamic Ring 45.MP3",

            "islamic Ring 46.MP3"};

    /**
     * getItem and getItemId return fixed values. Rows are built straight from `list`, and the
     * click handlers read `list` by position too.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when the ListView offers one, otherwise inflates a row and caches its
         * views.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.bsti_listitem_ring_tab1, null);
                holder.Name = convertView.findViewById(R.id.betisl_myring_list_name);
                holder.Time = convertView.findViewById(R.id.betisl_myring_list_time);
                holder.icon = convertView.findViewById(R.id.betisl_myring_list_icon);
                holder.play = convertView.findViewById(R.id.betisl_myring_list_play);
                holder.ani = convertView.findViewById(R.id.betisl_myring_list_setting);
                holder.animationDrawable = (AnimationDrawable) holder.ani.getDrawable();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This overwrites the shared `myRing` field while drawing. Item and play clicks reload
            // it from `list` before using it.
            myRing = list.get(position);
            // Strip the ".MP3" extension from the displayed name
            holder.Name.setText(myRing.getName().substring(0, myRing.getName().length() - 4));
            holder.Name.setLinkTextColor(Color.WHITE);
            holder.Time.setText(myRing.getTime());
            holder.icon.setBackgroundResource(iconids[position]);

            // A playing ring shows the pause image and runs the row animation. Any other ring
            // shows the play image with the animation stopped.
            if (myRing.isPlaying()) {
                holder.play.setBackgroundResource(R.mipmap.bssti_gopause);
                holder.animationDrawable.start();
            } else {
                holder.play.setBackgroundResource(R.mipmap.bssti_goplay);
                holder.animationDrawable.stop();
            }

            holder.play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myRing = list.get(position);
                    if (myRing != null) {
                        // A ring flagged as playing means mediaPlayer is looping its track, so the
                        // player is not null here. Tapping again stops and releases it.
                        if (myRing.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            list.get(position).setPlaying(false);
                            System.out.println("1" + myRing.isPlaying());
                        } else {
                            // Starting a new ring first releases the player of any other ring. It
                            // then loops the new track.
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(getContext(), myRing.getId());
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            list.get(position).setPlaying(true);

                        }
                    }
                    // All flags are reset, and only this row is flagged again if the player is
                    // really playing. At most one row ever shows as playing: tapping A and then B
                    // leaves only B flagged.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setPlaying(false);
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        list.get(position).setPlaying(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    /**
     * Implemented by the host activity. The fragment sends 0 for a footer click, 1 before an ad
     * shows and 2 when the ad flow ends.
     */
    public interface OnFACallLisner {
        public void mesg(int mes);
    }

    /**
     * Lets the host start the pending detail screen itself. `intent` is null until the first item
     * click.
     */
    public void goInfo() {
        isloading = false;
        context.startActivity(intent);
    }

}
