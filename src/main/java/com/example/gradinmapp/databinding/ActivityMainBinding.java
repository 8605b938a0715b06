package com.example.gradinmapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.gradinmapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding for R.layout.activity_main, whose root is the DrawerLayout. The nav header is
 * inflated by the NavigationView and is reached through getHeaderView(0).
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final MaterialCardView cardAsistencia;

  @NonNull
  public final MaterialCardView cardHorario;

  @NonNull
  public final MaterialCardView cardLecturas;

  @NonNull
  public final MaterialCardView cardNotificaciones;

  @NonNull
  public final MaterialCardView cardRecibos;

  @NonNull
  public final MaterialCardView cardSolicitudes;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView homeHintText;

  @NonNull
  public final LinearLayout homePanel;

  @NonNull
  public final TextView inmuebleBanner;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final TextView roleBadge;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView welcomeText;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull MaterialCardView cardAsistencia, @NonNull MaterialCardView cardHorario,
      @NonNull MaterialCardView cardLecturas, @NonNull MaterialCardView cardNotificaciones,
      @NonNull MaterialCardView cardRecibos, @NonNull MaterialCardView cardSolicitudes,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView homeHintText,
      @NonNull LinearLayout homePanel, @NonNull TextView inmuebleBanner,
      @NonNull LinearLayout mainContent, @NonNull NavigationView navView,
      @NonNull TextView roleBadge, @NonNull MaterialToolbar toolbar,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.cardAsistencia = cardAsistencia;
    this.cardHorario = cardHorario;
    this.cardLecturas = cardLecturas;
    this.cardNotificaciones = cardNotificaciones;
    this.cardRecibos = cardRecibos;
    this.cardSolicitudes = cardSolicitudes;
    this.drawerLayout = drawerLayout;
    this.homeHintText = homeHintText;
    this.homePanel = homePanel;
    this.inmuebleBanner = inmuebleBanner;
    this.mainContent = mainContent;
    this.navView = navView;
    this.roleBadge = roleBadge;
    this.toolbar = toolbar;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done below. A true flag with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cardAsistencia;
      MaterialCardView cardAsistencia = ViewBindings.findChildViewById(rootView, id);
      if (cardAsistencia == null) {
        break missingId;
      }

      id = R.id.cardHorario;
      MaterialCardView cardHorario = ViewBindings.findChildViewById(rootView, id);
      if (cardHorario == null) {
        break missingId;
      }

      id = R.id.cardLecturas;
      MaterialCardView cardLecturas = ViewBindings.findChildViewById(rootView, id);
      if (cardLecturas == null) {
        break missingId;
      }

      id = R.id.cardNotificaciones;
      MaterialCardView cardNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (cardNotificaciones == null) {
        break missingId;
      }

      id = R.id.cardRecibos;
      MaterialCardView cardRecibos = ViewBindings.findChildViewById(rootView, id);
      if (cardRecibos == null) {
        break missingId;
      }

      id = R.id.cardSolicitudes;
      MaterialCardView cardSolicitudes = ViewBindings.findChildViewById(rootView, id);
      if (cardSolicitudes == null) {
        break missingId;
      }

      // drawerLayout is the root itself, not a child, so it is taken by cast instead of by lookup.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.homeHintText;
      TextView homeHintText = ViewBindings.findChildViewById(rootView, id);
      if (homeHintText == null) {
        break missingId;
      }

      id = R.id.homePanel;
      LinearLayout homePanel = ViewBindings.findChildViewById(rootView, id);
      if (homePanel == null) {
        break missingId;
      }

      id = R.id.inmuebleBanner;
      TextView inmuebleBanner = ViewBindings.findChildViewById(rootView, id);
      if (inmuebleBanner == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.navView;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.roleBadge;
      TextView roleBadge = ViewBindings.findChildViewById(rootView, id);
      if (roleBadge == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout has already thrown ClassCastException above.
      return new ActivityMainBinding((DrawerLayout) rootView, cardAsistencia, cardHorario,
          cardLecturas, cardNotificaciones, cardRecibos, cardSolicitudes, drawerLayout,
          homeHintText, homePanel, inmuebleBanner, mainContent, navView, roleBadge, toolbar,
          welcomeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
