package torvito;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.PackageParser;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Starts the manifest's Application as the platform starts a process: its content providers (e.g. the chat SDK's
 * SyneVikInitProvider) are installed after the Application's attach and before its onCreate. Robolectric does so
 * only when its environment is told to; told here for the tests run with this runner alone.
 * It also does the rest of a phone's part that the app's WorkManager reads: the package's process name is the
 * package name (PackageManager sets it so where the manifest names no process), and the active network is
 * connected and validated.
 */
public class ManifestProvidersRunner extends RobolectricTestRunner {
    public ManifestProvidersRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        Method install = environment.getClass().getMethod("setInstallContentProviders", boolean.class);
        install.invoke(environment, true);
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod);
        } finally {
            install.invoke(environment, false);
        }
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] configured = super.getExtraShadows(method);
        Class<?>[] shadows = Arrays.copyOf(configured, configured.length + 1);
        shadows[configured.length] = DefaultProcess.class;
        return shadows;
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Online.class;
    }

    /** The installed package's ApplicationInfo.processName, which Robolectric leaves null on API 28 and up. */
    @Implements(value = PackageParser.class, isInAndroidSdk = false)
    public static class DefaultProcess {
        @RealObject
        private PackageParser parser;

        @Implementation
        protected PackageParser.Package parsePackage(File file, int flags) throws PackageParser.PackageParserException {
            PackageParser.Package parsed = reflector(Parser.class, parser).parsePackage(file, flags);
            if (parsed.applicationInfo.processName == null) parsed.applicationInfo.processName = parsed.packageName;
            return parsed;
        }

        @ForType(PackageParser.class)
        interface Parser {
            @Direct
            PackageParser.Package parsePackage(File file, int flags);
        }
    }

    /** The device's active network (mobile data) reaches the internet and is validated. */
    public static class Online extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            new ShadowConnectivityManager().setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE), online);
            super.beforeTest(method);
        }
    }
}
