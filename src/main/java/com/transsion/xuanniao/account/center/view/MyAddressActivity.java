/*
 * Shows the user's saved addresses as a list, with an empty-state panel, an add button and a
 * no-network page. The address list is held by the presenter. onCreate takes the list from the
 * launching intent or asks the presenter to load it, and the presenter hands results back through
 * showAddresses. Adding or editing an address goes through EditAddressActivity for a result, after
 * which the list is reloaded. Leaving by Back or Up returns the current list to the caller as the
 * "addresses" extra.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.MyAddressPresenter;
import account.presenter.view.MyAddressView;
import app.account.center.ui.AddressAdapter;
import app.account.center.ui.AddressLongClickListener;
import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.transsion.core.log.LogUtils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class MyAddressActivity extends BaseActivity implements MyAddressView {

    public ListView addressListView;
    public AddressAdapter adapter;
    public MyAddressPresenter presenter;
    public RelativeLayout emptyLayout;
    public Button addAddressButton;
    //添加地址页面的请求码
    public int requestCode = 1001;
    // request code of the edit-address page
    public int editRequestCode = 1002;
    public NoWifiPage noWifiPage;
    public static int pendingIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_my_address);
        presenter = new MyAddressPresenter();
        // The presenter reports back through this reference; onDestroy sets it to null again.
        presenter.view = this;
        presenter.addresses = (ArrayList<AddressesListRes.Address>) getIntent().getSerializableExtra("addresses");
        // A non-empty list from the intent is shown at once and counted for analytics. A null or
        // empty list starts a load instead, and the empty panel shows until results arrive.
        if (presenter.addresses != null && presenter.addresses.size() != 0) {
            AthenaImpl.getInstance(this).addressShow(presenter.addresses.size());
        } else {
            //无缓存的情况下，主动获取地址数据
            presenter.loadAddresses(false);
        }

        getActionBar().setTitle(getString(R.string.xn_my_address));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addressListView = findViewById(R.id.addressListView);
        emptyLayout = findViewById(R.id.emptyL);
        addAddressButton = findViewById(R.id.addAddress);
        addAddressButton.setOnClickListener(new AddAddressClickListener());
        //设置长按监听器
        addressListView.setOnItemLongClickListener(new AddressLongClickListener(this));
        //控制ListView显示
        showAddresses(presenter.addresses);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check runs again on every resume, so the no-network page can appear or go
        // away after the user changes connectivity.
        updateNetworkState();
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        // The bottom placeholder is resized to the navigation bar height each time the activity
        // resumes.
        params.height = getNavigationBarHeight();
        placeholder.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.view = null;
    }

    //接收添加地址结果并刷新列表
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if ((request == requestCode || request == editRequestCode) && result == RESULT_OK) {
            showToast(getString(R.string.xn_save_success));
            // Four rows before the reload plus the address just saved reaches the five-address
            // cap. The button is disabled here first, and updateAddButtonState sets it again from
            // the reloaded list.
            if (request == requestCode && adapter != null && adapter.getCount() == 4) {
                addAddressButton.setEnabled(false);
            }
            presenter.loadAddresses(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            // The caller receives the list as it is now, including any reload done on this screen.
            intent.putExtra("addresses", presenter.addresses);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("addresses", presenter.addresses);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void showAddresses(ArrayList<AddressesListRes.Address> addresses) {
        // Once a non-null list arrives, updateNetworkState detaches any no-network page.
        updateNetworkState();
        // This branch returns before updateAddButtonState, so the button keeps whatever state it
        // had.
        if (addresses == null || addresses.size() == 0) {
            //没有地址展示提示
            emptyLayout.setVisibility(View.VISIBLE);
            addressListView.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        addressListView.setVisibility(View.VISIBLE);
        // The adapter is built only on the first non-empty list. Later calls replace its list and
        // notify it.
        if (this.adapter == null) {
            this.adapter = new AddressAdapter(this, addresses);
            adapter.listener = new AddressEditCallback();
            addressListView.setAdapter(adapter);
        } else {
            adapter.addresses = addresses;
            adapter.notifyDataSetChanged();
        }
        LogUtils.d("MyAddressActivity", "fillDataToPage addresses size := " + (addresses.isEmpty() ? 0 : addresses.size()));
        updateAddButtonState();
    }

    @Override
    public Context getContext() {
        return this;
    }

    // The adapter's edit buttons open the editor from this activity
    public class AddressEditCallback implements AddressAdapter.OnAddressEditListener {
        public final MyAddressActivity activity = MyAddressActivity.this;
    }

    public class AddAddressClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.addAddress) {
                AthenaImpl.getInstance(MyAddressActivity.this).addressAddCl();
                Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                intent.putExtra("title", R.string.xn_address_add);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The list is saved only after the adapter exists, that is, after a non-empty list has
            // been shown.
            outState.putSerializable("addressData", adapter.addresses);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<AddressesListRes.Address> address = AccountUtils.castIfInstance(savedInstanceState.get("addressData"), ArrayList.class);
        // The restored list is applied only when onCreate has already built an adapter, which
        // needs a non-empty list from the intent.
        if (adapter != null && presenter != null) {
            presenter.addresses = address;
            adapter.addresses = address;
            adapter.notifyDataSetChanged();
        }
        updateAddButtonState();
    }

    public final void updateNetworkState() {
        // Connectivity is checked only while no list has been loaded. Once a list exists, even an
        // empty one, the no-network page is detached.
        if (presenter.addresses == null) {
            //检查当前是否有可用网络
            boolean connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    // On API 23 and later, a Wi-Fi, cellular, VPN or Ethernet transport counts as
                    // connected. Older releases use NetworkInfo.isConnected. Any exception leaves
                    // connected false, so the no-network page is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            connected = networkInfo.isConnected();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!connected) {
                // The page and its reload listener are created once and attached again on later
                // checks.
                if (noWifiPage == null) {
                    noWifiPage = new NoWifiPage(this);
                    noWifiPage.setReload(new NoWifiPage.ReloadListener() {
                        @Override
                        public void onReload() {
                            presenter.loadAddresses(true);
                        }
                    });
                }
                noWifiPage.attach(this);
                return;
            }
        }
        if (noWifiPage != null) {
            noWifiPage.detach(this);
        }
    }

    public final void updateAddButtonState() {
        if (presenter != null && presenter.addresses != null) {
            // The cap is five addresses: a count of 4 keeps the button enabled, and 5 disables it.
            addAddressButton.setEnabled(presenter.addresses.size() < 5);
        }
    }
}
