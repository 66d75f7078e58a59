/*
 * Static wrapper over calls into qo, qw and an org.android.agoo.c instance. Most methods skip the
 * work on a null Context and catch any Throwable, so callers get silent no-ops, null or false
 * instead of exceptions. Registration first stores key, secret and env through qo and then
 * broadcasts the Intent qw.a builds, while h only broadcasts. The listener methods get their
 * target from g and do nothing when it returns null.
 */
package org.android.agoo.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.fb.example.proguard.qo;
import com.umeng.fb.example.proguard.qw;
import com.umeng.fb.example.proguard.rr;

public class b {
   private static final String b_3 = "unregister";
   private static final String a_4 = "register";

   /** @deprecated */
   @Deprecated
   public static final void f(Context context) {
   }

   /**
    * Returns null for a null context, or when rr.a throws or returns an object that cannot be cast
    * to org.android.agoo.c, since the ClassCastException is caught too; every caller checks for
    * null.
    */
   protected static final org.android.agoo.c g(Context context) {
      org.android.agoo.c service = null;

      try {
         if (context != null) {
            org.android.agoo.c loaded = (org.android.agoo.c)rr.a(context, "org.android.agoo.impl.MtopService");
            service = loaded;
         }
      } catch (Throwable ignored) {
         ;
      }

      return service;
   }

   /**
    * Convenience overload that passes true for the last flag.
    */
   protected static final void a(Context context, String key, String secret, String env) {
      a(context, key, secret, env, true);
   }

   /**
    * Does nothing unless key and env are non-empty. An empty secret first causes qo.a(context,
    * true) before the values are stored, and the broadcast goes out only when qw.a returns an
    * Intent.
    */
   protected static final void a(Context context, String key, String secret, String env, boolean retry) {
      try {
         if (context != null && !TextUtils.isEmpty(env) && !TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(secret)) {
               qo.a(context, true);
            }

            qo.a(context, key, secret, env);
            Intent intent = qw.a(context, "register");
            if (intent != null) {
               context.sendBroadcast(intent);
            }
         }
      } catch (Throwable ignored) {
         ;
      }

   }

   public static void h(Context context) {
      if (context != null) {
         try {
            // Sent only when qw.a returns an Intent; a null context skips it entirely.
            Intent intent = qw.a(context, "unregister");
            if (intent != null) {
               context.sendBroadcast(intent);
            }
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   /**
    * Returns null when the context is null or qo.g throws; otherwise whatever qo.g returns, which
    * may itself be null.
    */
   public static final String i(Context context) {
      String deviceToken = null;
      if (context != null) {
         try {
            deviceToken = qo.g(context);
         } catch (Throwable ignored) {
            ;
         }
      }

      return deviceToken;
   }

   /**
    * True only when qo.g returns a non-empty string; a null context, a null or empty result, or
    * any exception gives false.
    */
   public static final boolean j(Context context) {
      try {
         return context != null?!TextUtils.isEmpty(qo.g(context)):false;
      } catch (Throwable ignored) {
         return false;
      }
   }

   protected static void a(Context context, String appkey) {
      if (context != null) {
         try {
            qo.d(context, appkey);
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   protected static final void a(Context context, UT ut) {
      if (context != null) {
         try {
            qo.c(context, ut.getUTClassName());
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   public static final void a(Context context, boolean disable, boolean init) {
      if (context != null) {
         try {
            qo.a(context, disable, init);
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   public static final void a(Context context, Mode mode) {
      if (context != null) {
         try {
            qo.b(context, mode.getValue());
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   /**
    * Forwards to the object from g, and does nothing when g returns null.
    */
   public static final void a(Context context, c listener, d options) {
      if (context != null) {
         try {
            org.android.agoo.c service = g(context);
            if (service != null) {
               service.a(context, listener, options);
            }
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   /**
    * There is no explicit context check here because g returns null for a null context, so the
    * call is skipped.
    */
   public static final void a(Context context, c listener) {
      try {
         org.android.agoo.c service = g(context);
         if (service != null) {
            service.a(context, listener);
         }
      } catch (Throwable ignored) {
         ;
      }

   }

   public static final void b(Context context, c listener) {
      try {
         org.android.agoo.c service = g(context);
         if (service != null) {
            service.b(context, listener);
         }
      } catch (Throwable ignored) {
         ;
      }

   }

   /**
    * Unlike the other wrappers, this one neither checks the context nor catches, so any exception
    * from qo.a reaches the caller.
    */
   protected static final void a(Context context, boolean notify, boolean voice, boolean vibrate, long sleep, boolean sync) {
      qo.a(context, notify, voice, vibrate, sleep, sync);
   }

   /**
    * This and the next two wrappers each pass their flag to a different qo method, skipping a null
    * context and swallowing failures.
    */
   public static final void b(Context context, boolean disable) {
      if (context != null) {
         try {
            qo.c(context, disable);
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   public static final void c(Context context, boolean disable) {
      if (context != null) {
         try {
            qo.d(context, disable);
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   public static final void d(Context context, boolean disable) {
      if (context != null) {
         try {
            qo.e(context, disable);
         } catch (Throwable ignored) {
            ;
         }
      }

   }
}
