/*
 * Shows four on/off settings: mall, offer and event notifications, and sound. Each is a TextView
 * whose right-hand drawable is a switch icon. onViewCreated reads each stored value from
 * CalbeVioPreferences into a boolean field and draws the matching icons. onClick flips that field,
 * writes the new value back to the preferences and redraws. The boolean fields mirror the stored
 * values, and clicks decide what to do from the field rather than from the preferences, so
 * onViewCreated must run before any click.
 */
package in.calbevio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.calbevio.R;
import in.calbevio.preferences.CalbeVioPreferences;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreate from the host activity. It is read once in onViewCreated and written on
     * every click.
     */
    private CalbeVioPreferences mPreferences;

    private TextView mMallTextView;

    private TextView mOffersTextView;

    private TextView mEventsTextView;

    private TextView mSoundSettingTextView;

    /**
     * Mirrors of the stored settings. They are filled in onViewCreated and flipped in onClick, and
     * each click branches on them.
     */
    private boolean mMallNotification;

    private boolean mOfferNotification;

    private boolean mEventNotification;

    private boolean mSoundNotification;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = new CalbeVioPreferences(getActivity());

        // Sets the host activity's title as soon as the fragment is created.
        getActivity().setTitle(getString(R.string.settings));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view =  inflater.inflate(R.layout.fragment_settings, container, false);

        mMallTextView = (TextView) view.findViewById(R.id.mallTextView);
        mOffersTextView = (TextView) view.findViewById(R.id.offersTextView);
        mEventsTextView = (TextView) view.findViewById(R.id.eventsTextView);
        mSoundSettingTextView = (TextView) view.findViewById(R.id.soundSettingTextView);

        // All four rows share this fragment as their click listener, and onClick tells them apart
        // by view id.
        mMallTextView.setOnClickListener(this);
        mOffersTextView.setOnClickListener(this);
        mEventsTextView.setOnClickListener(this);
        mSoundSettingTextView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For sound, both icons change: the left one switches between sound-up and sound-off. For
        // the other three rows the left icon stays fixed and only the right switch icon changes.
        if (mPreferences.getSound()){
            // Arguments are the left, top, right and bottom drawables, where 0 means no drawable
            // on that side.
            mSoundSettingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_up_grey600_24dp,0,R.drawable.ic_switch_on,0);
            mSoundNotification =true;
        } else {
            mSoundSettingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off_grey600_24dp, 0, R.drawable.ic_switch_off, 0);
            mSoundNotification =false;
        }

        if (mPreferences.getMallNotification()){
            mMallTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_mall_grey600_24dp,0,R.drawable.ic_switch_on,0);
            mMallNotification=true;
        } else {
            mMallTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_mall_grey600_24dp,0,R.drawable.ic_switch_off,0);
            mMallNotification=false;
        }

        if (mPreferences.getOfferNotification()){
            mOffersTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offers,0,R.drawable.ic_switch_on,0);
            mOfferNotification=true;
        } else {
            mOffersTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offers,0,R.drawable.ic_switch_off,0);
            mOfferNotification=false;
        }

        if (mPreferences.getEventNotification()){
            mEventsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events,0,R.drawable.ic_switch_on,0);
            mEventNotification=true;
        } else {
            mEventsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events,0,R.drawable.ic_switch_off,0);
            mEventNotification=false;
        }
    }

    /**
     * Each case writes the preference, redraws and updates the mirror. For example, with
     * mMallNotification true, a tap stores false, shows ic_switch_off and sets the field false, so
     * the next tap takes the other branch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.mallTextView:

                if (mMallNotification) {
                    // Writing to the preferences first means the new state is stored even if the
                    // user leaves right after tapping.
                    mPreferences.setMallNotification(false);
                    mMallTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_mall_grey600_24dp,0,R.drawable.ic_switch_off,0);
                    mMallNotification=false;
                } else {
                    mPreferences.setMallNotification(true);
                    mMallNotification=true;
                    mMallTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_mall_grey600_24dp,0,R.drawable.ic_switch_on,0);
                }

                break;

            case R.id.offersTextView:

                if (mOfferNotification){
                    mPreferences.setOfferNotification(false);
                    mOffersTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offers,0,R.drawable.ic_switch_off,0);
                    mOfferNotification=false;
                } else {
                    mPreferences.setOfferNotification(true);
                    mOffersTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offers,0,R.drawable.ic_switch_on,0);
                    mOfferNotification=true;
                }

                break;

            case R.id.eventsTextView:

                if (mEventNotification) {
                    mPreferences.setEventNotification(false);
                    mEventsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events,0,R.drawable.ic_switch_off,0);
                    mEventNotification=false;
                } else {
                    mPreferences.setEventNotification(true);
                    mEventsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events,0,R.drawable.ic_switch_on,0);
                    mEventNotification=true;
                }

                break;

            // Unlike the other rows, the sound toggle swaps the left icon as well as the switch.
            case R.id.soundSettingTextView:

                if (mSoundNotification) {
                    mPreferences.setSound(false);
                    mSoundSettingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off_grey600_24dp,0,R.drawable.ic_switch_off,0);
                    mSoundNotification=false;
                } else {
                    mPreferences.setSound(true);
                    mSoundSettingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_up_grey600_24dp,0,R.drawable.ic_switch_on,0);
                    mSoundNotification=true;
                }

                break;
        }
    }
}
