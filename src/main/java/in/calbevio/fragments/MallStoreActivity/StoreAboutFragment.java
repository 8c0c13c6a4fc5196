/*
 * Shows a store's name, description, phone, mobile number and email from the fragment arguments,
 * and hides each row whose value is null or empty. Taps start the dialer, a WhatsApp chat, an
 * email client, or a map activity that receives all the arguments.
 */
package in.calbevio.fragments.MallStoreActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.calbevio.R;
import in.calbevio.ui.MallStoreMapActivity;
import in.calbevio.utils.Utils;

public class StoreAboutFragment extends Fragment implements View.OnClickListener {
    private TextView mEmailTextView;
    private String mEmailId;
    private TextView mMobileNumberTextView;
    private String mMobileNumber;
    private TextView mPhoneNumberTextView;
    private String mPhoneNumber;
    private TextView mShowOnMapTextView;
    private TextView mStoreDescTextView;
    private String mStoreDesc;
    private TextView mStoreNameTextView;
    private String mStoreName;
    private String mStorePhoneNumber;
    private TextView mWhatsAppChatTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every text value stays null, so every detail row is hidden and only
        // the map row remains.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoreName = bundle.getString("name");
            mStoreDesc = bundle.getString("description");
            mPhoneNumber = bundle.getString("phone");
            mMobileNumber = bundle.getString("mobile");
            mEmailId = bundle.getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_store_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStoreNameTextView = (TextView) view.findViewById(R.id.storeNameTextView);
        // TextUtils.isEmpty is true both for null and for "", so a key that is missing and a key
        // that holds an empty string are treated the same way.
        if (TextUtils.isEmpty(mStoreName))
            mStoreNameTextView.setVisibility(View.GONE);
        else
            mStoreNameTextView.setText(mStoreName);
        mStoreDescTextView = (TextView) view.findViewById(R.id.storeDescTextView);
        if (TextUtils.isEmpty(mStoreDesc)) {
            mStoreDescTextView.setVisibility(View.GONE);
        } else
            mStoreDescTextView.setText(mStoreDesc);
        mPhoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);
        // The listener is attached even when the row is then hidden. A view set to GONE gets no
        // taps, so onClick never sees an empty number.
        mPhoneNumberTextView.setOnClickListener(this);
        if (TextUtils.isEmpty(mPhoneNumber))
            mPhoneNumberTextView.setVisibility(View.GONE);
        else
            mPhoneNumberTextView.setText(mPhoneNumber);
        mMobileNumberTextView = (TextView) view.findViewById(R.id.mobileNumberTextView);
        mMobileNumberTextView.setOnClickListener(this);
        mWhatsAppChatTextView = (TextView) view.findViewById(R.id.whatsappTextView);
        // The WhatsApp row uses the mobile number, so both rows are hidden together. The WhatsApp
        // listener is attached only when a mobile number exists.
        if (TextUtils.isEmpty(mMobileNumber)) {
            mMobileNumberTextView.setVisibility(View.GONE);
            mWhatsAppChatTextView.setVisibility(View.GONE);
        } else {
            mMobileNumberTextView.setText(mMobileNumber);
            mWhatsAppChatTextView.setOnClickListener(this);
        }
        mEmailTextView = (TextView) view.findViewById(R.id.emailTextView);
        mEmailTextView.setOnClickListener(this);
        if (TextUtils.isEmpty(mEmailId))
            mEmailTextView.setVisibility(View.GONE);
        else
            mEmailTextView.setText(mEmailId);
        mShowOnMapTextView = (TextView) view.findViewById(R.id.showOnMapTextView);
        // Shown no matter which arguments are present, because it forwards the whole bundle and
        // does not read a single field.
        mShowOnMapTextView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each case matches the view id of one row set up in onViewCreated. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.phoneNumberTextView:
                Utils.openDialer(getActivity(), mPhoneNumber);
                break;
            case R.id.mobileNumberTextView:
                Utils.openDialer(getActivity(), mMobileNumber);
                break;
            case R.id.whatsappTextView:
                Utils.openWhatsAppChat(getActivity(), mMobileNumber);
                break;
            case R.id.showOnMapTextView:
                Intent intent = new Intent(getActivity(), MallStoreMapActivity.class);
                // The map activity gets every argument key this fragment received, including ones
                // this class does not read.
                intent.putExtras(getArguments());
                getActivity().startActivity(intent);
                break;
            case R.id.emailTextView:
                // The store name goes along with the address so that the email helper receives
                // both.
                Utils.openEmailClients(getActivity(), mStoreName, mEmailId);
                break;
            default:
                break;
        }
    }
}
