// Replacement of androidx.emoji's FontRequestEmojiCompatConfig (androidx.emoji is not served by a registry): the
// emoji font comes from the downloadable-fonts provider the request names; loading fails when no such provider is
// installed on the device.
package androidx.emoji.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        super(() -> {
            ProviderInfo provider = context.getPackageManager()
                    .resolveContentProvider(request.getProviderAuthority(), 0);
            if (provider == null || !request.getProviderPackage().equals(provider.packageName)) {
                throw new IllegalStateException("No font provider " + request.getProviderAuthority()
                        + " for " + request.getQuery());
            }
        });
    }

    @Override
    public FontRequestEmojiCompatConfig setReplaceAll(boolean replaceAll) {
        super.setReplaceAll(replaceAll);
        return this;
    }

    @Override
    public FontRequestEmojiCompatConfig registerInitCallback(EmojiCompat.InitCallback callback) {
        super.registerInitCallback(callback);
        return this;
    }
}
