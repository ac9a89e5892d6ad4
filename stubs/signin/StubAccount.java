/*
 * Stand-in support shared by the sign-in stand-ins (Google, Facebook, Twitter): the one local
 * account they sign in, named by Java system properties, and the token the stand-in backend
 * accepts for it. No network is used.
 *
 *   stub.account.email   the account's e-mail (default pilot@example.com)
 *   stub.account.name    its display name, "Given Family" (default Alex Pilot)
 *   stub.account.birthday, stub.account.gender   its Facebook profile's (01/31/1985, male)
 *   stub.signin.cancel   true: every sign-in is cancelled by the user
 */
package signin;

public final class StubAccount {

    private StubAccount() {
    }

    public static String email() {
        return System.getProperty("stub.account.email", "pilot@example.com");
    }

    public static String displayName() {
        return System.getProperty("stub.account.name", "Alex Pilot");
    }

    public static String givenName() {
        String name = displayName().trim();
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    public static String familyName() {
        String name = displayName().trim();
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1).trim();
    }

    public static String birthday() {
        return System.getProperty("stub.account.birthday", "01/31/1985");
    }

    public static String gender() {
        return System.getProperty("stub.account.gender", "male");
    }

    /** The user name of the account on networks that have one: the local part of the e-mail. */
    public static String userName() {
        String email = email();
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /** A numeric id, stable for the e-mail, as Facebook and Twitter give their users. */
    public static long numericId() {
        return 100000000L + (email().hashCode() & 0x7fffffffL);
    }

    /** The access or ID token of a provider ("google", "facebook", "twitter"). */
    public static String token(String provider) {
        return "stub-" + provider + "-" + email();
    }

    public static boolean cancelled() {
        return Boolean.getBoolean("stub.signin.cancel");
    }

    /**
     * Delivers a sign-in result to an activity's onActivityResult, posted on the main looper, as
     * the real SDKs' own sign-in activities return theirs.
     */
    public static void postActivityResult(final android.app.Activity activity, final int requestCode,
                                          final int resultCode, final android.content.Intent data) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            try {
                java.lang.reflect.Method method = null;
                for (Class<?> c = activity.getClass(); c != null && method == null; c = c.getSuperclass()) {
                    try {
                        method = c.getDeclaredMethod("onActivityResult", int.class, int.class,
                                android.content.Intent.class);
                    } catch (NoSuchMethodException ignored) {
                    }
                }
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
