package com.seldevo.mvp;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle events a view relays to its presenters. Java, so implementors may declare attachView's
 * parameter nullable or not.
 */
public interface ILifeCircle {

    void onCreate(Bundle savedInstanceState, Intent intent, Bundle arguments);

    void activityCreated(Bundle savedInstanceState, Intent intent, Bundle arguments);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void destroyView();

    void onViewDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void attachView(IMvpView mvpView);
}
