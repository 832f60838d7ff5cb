/*
 * Shows a three-page onboarding pager whose background blends between per-page colors while
 * swiping and settles on the page's own color once a page is selected. currentPage is shared by
 * the page listener, the next button and the indicator dots. On pages 0 and 1, next advances the
 * pager. On page 2, next is hidden and the finish button appears. Skip and finish both close the
 * activity.
 */
package com.valmetro.soundparty.android;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.onboarding.OnboardPagerAdapter;

public class OnboardActivity extends FragmentActivity {
  private Button finishButton;
  private ImageButton nextButton;
  /**
   * Mirrors the pager position; the next button increments it and onPageSelected then sets it to
   * the real position.
   */
  private int currentPage;
  private ViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Lets content draw under the status bar on API 16 and later; from API 21 the status bar is
    // also made transparent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    setContentView(R.layout.activity_onboard);
    currentPage = 0;
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setAdapter(new OnboardPagerAdapter(getSupportFragmentManager()));
    viewPager.setCurrentItem(0);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      final int page0Color = ContextCompat.getColor(OnboardActivity.this, R.color.onboard_page_background_0);
      final int page1Color = ContextCompat.getColor(OnboardActivity.this, R.color.onboard_page_background_1);
      final int page2Color = ContextCompat.getColor(OnboardActivity.this, R.color.onboard_page_background_2);
      // Indexed by page position, so its three entries must match the adapter's three pages.
      final int[] pageColors = new int[]{page0Color, page1Color, page2Color};
      final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

      @Override
      public void onPageScrolled(int position, float offset, int offsetPx) {
        int startColor = pageColors[position];
        // Page 2 has no next page, so it blends with itself; for example, position 0 at offset 0.5
        // gives the color halfway between page 0 and page 1.
        int endColor = position != 2 ? pageColors[position + 1] : pageColors[position];
        // ArgbEvaluator returns an Object, which here is a boxed Integer and must be cast.
        int backgroundColor = (Integer) colorEvaluator.evaluate(offset, startColor, endColor);
        viewPager.setBackgroundColor(backgroundColor);
      }

      @Override
      public void onPageSelected(int position) {
        currentPage = position;
        updateIndicators();
        // Snaps to the exact page color after the swipe blend and shows next or finish; positions
        // outside 0 to 2 only update currentPage and the indicators.
        switch (position) {
          case 0:
            viewPager.setBackgroundColor(page0Color);
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            break;
          case 1:
            viewPager.setBackgroundColor(page1Color);
            nextButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            break;
          case 2:
            viewPager.setBackgroundColor(page2Color);
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {}
    });

    nextButton = (ImageButton) findViewById(R.id.nextButton);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Next is hidden on page 2, so this cannot push currentPage past the last page.
        currentPage++;
        viewPager.setCurrentItem(currentPage, true);
      }
    });

    Button skipButton = (Button) findViewById(R.id.skipButton);
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // No flag is written here; MainActivity already recorded that onboarding was shown.
        finish();
      }
    });

    finishButton = (Button) findViewById(R.id.finishButton);
    finishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // Marks page 0 at start-up, because setCurrentItem(0) ran before the listener was added, so
    // onPageSelected never fires for it.
    updateIndicators();
  }

  private void updateIndicators() {
    // Exactly one of the three dots is marked selected; any other value leaves them unchanged.
    switch (currentPage) {
      case 0:
        findViewById(R.id.indicator0).setBackgroundResource(R.drawable.indicator_selected);
        findViewById(R.id.indicator1).setBackgroundResource(R.drawable.indicator_unselected);
        findViewById(R.id.indicator2).setBackgroundResource(R.drawable.indicator_unselected);
        break;
      case 1:
        findViewById(R.id.indicator0).setBackgroundResource(R.drawable.indicator_unselected);
        findViewById(R.id.indicator1).setBackgroundResource(R.drawable.indicator_selected);
        findViewById(R.id.indicator2).setBackgroundResource(R.drawable.indicator_unselected);
        break;
      case 2:
        findViewById(R.id.indicator0).setBackgroundResource(R.drawable.indicator_unselected);
        findViewById(R.id.indicator1).setBackgroundResource(R.drawable.indicator_unselected);
        findViewById(R.id.indicator2).setBackgroundResource(R.drawable.indicator_selected);
        break;
    }
  }

}
