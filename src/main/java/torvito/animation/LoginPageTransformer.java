/*
 * Drives a parallax effect for a login ViewPager. Within each page, the container, main image and
 * page-specific views slide at different speeds. A redirect button held outside the pages is moved
 * by page 2 and reset by page 0.
 */
package torvito.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.moo.cash.athena.R;

public class LoginPageTransformer
  implements ViewPager.PageTransformer
{
  private final View redirectButton;
  
  public LoginPageTransformer(View view)
  {
    this.redirectButton = view.findViewById(R.id.redirect_login_button);
  }
  
  @Override
  public void transformPage(@NonNull View page, float position)
  {
    int width = page.getWidth();
    // Each page's tag must be an Integer index. A missing or non-Integer tag fails here, before
    // any position check.
    int pageIndex = ((Integer)page.getTag()).intValue();
    if (position < -1.0F)
    {
      page.setAlpha(1.0F);
      return;
    }
    if (position <= 1.0F)
    {
      // The container moves against the scroll at half speed while the image moves ahead at 1.5x.
      // With width 1000 and position 0.5, the container shifts -250 and the image shifts 750.
      page.findViewById(R.id.container).setTranslationX(-(width / 2) * position);
      View child = page.findViewById(R.id.main_image);
      float imageOffset = (float)(1.5D * width * position);
      child.setTranslationX(imageOffset);
      if (pageIndex == 2)
      {
        child = page.findViewById(R.id.referral_layout);
        if (child.getVisibility() == 0) {
          child.setTranslationX(imageOffset);
        }
        page.findViewById(R.id.sub_btn_container).setTranslationX((float)(1.3D * width * position));
        // The button sits a quarter of the page height lower when page 2 is centred (position 0).
        // It returns to 0 as the position reaches 1.
        this.redirectButton.setTranslationY((1.0F - position) * (page.getHeight() / 4));
        return;
      }
      if (pageIndex == 0)
      {
        this.redirectButton.setTranslationY(0.0F);
        return;
      }
      page.findViewById(com.facebook.login.R.id.message).setTranslationX((float)(1.3D * width * position));
      return;
    }
    page.setAlpha(1.0F);
  }
  
  public void hideRedirectButton()
  {
    if (this.redirectButton != null) {
      this.redirectButton.setVisibility(8);
    }
  }
}
