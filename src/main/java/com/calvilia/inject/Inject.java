/*
 * Fills fields and binds event handlers by reflection on an Activity, Fragment or Dialog. init
 * first resolves a Context from the object, then initField sets annotated fields (views,
 * resources, colors, dimensions, shared preferences, system services, intent extras), then
 * initMothe wires annotated methods as click, long-click, item-click or item-long-click listeners
 * through EventListener. Only members declared on the object's own class are scanned, not
 * inherited ones. View fields and methods are injected even without a Context; every other field
 * kind needs one.
 */
package com.calvilia.inject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.Service;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectExtra;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectItemLongClick;
import com.calvilia.inject.annotation.InjectLongClick;
import com.calvilia.inject.annotation.InjectResource;
import com.calvilia.inject.annotation.InjectResourceColor;
import com.calvilia.inject.annotation.InjectResourceDimension;
import com.calvilia.inject.annotation.InjectSharedPreferences;
import com.calvilia.inject.annotation.InjectSystemService;
import com.calvilia.inject.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Inject {
	public static void init(Activity activity) {
		// The decor view is the window's root, so any id in the activity's layout can be found
		// from it.
		init(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 如果是在fragment里面不能直接调用这个方法，不然会因为context为null而注入不全。
	 * 
	 * @param object
	 *            （此object是Activity，Fragment ，Dialog）
	 * @param contentView
	 */
	@SuppressWarnings("deprecation")
	public static void init(Object object, View contentView) {
		// Stays null for any other object type, which limits injection to views and event methods.
		Context context = null;
		if (object instanceof Activity) {
			context = (Activity) object;
		} else if (object instanceof Fragment) {
			Fragment fragment = (Fragment) object;
			context = fragment.getActivity();
		} else if (object instanceof Dialog) {
			Dialog dialog = (Dialog) object;
			context = (Context) dialog.getContext();
		}
		init(context, object, contentView);
	}

	/**
	 * @param context
	 * @param object
	 * @param contentView
	 */
	public static void init(Context context, Object object, View contentView) {
		// Fields are filled before methods, so an exception while filling fields skips all method
		// binding; it is only printed, and the caller gets a partly injected object.
		try {
			//1:init field
			initField(context, object, contentView);
			//2:init mothed
			initMothe(object, contentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * init mothed
	 * 
	 * @Title: initMothe
	 * @param object
	 * @param contentView
	 */
	private static void initMothe(Object object, View contentView) {
		// getDeclaredMethods includes private methods, and setAccessible lets those private
		// handlers be invoked later.
		Method[] methods = object.getClass().getDeclaredMethods();
		if (methods != null && methods.length > 0) {
			// The else-if chain binds each method under at most one annotation, checked in the
			// order click, long click, item click, item long click.
			for (Method method : methods) {
				method.setAccessible(true);
				//1:InjectClick
				if (method.isAnnotationPresent(InjectClick.class)) {
					// One EventListener per method; it implements all four listener interfaces,
					// but only the one matching the annotation is registered.
					EventListener eventListener = new EventListener(object,
							method);
					InjectClick injectClick = method
							.getAnnotation(InjectClick.class);
					// An id not present under contentView yields null here, and the next call then
					// throws, ending the whole pass in init's catch.
					View v = contentView.findViewById(injectClick.id());
					v.setOnClickListener(eventListener);
				} else if (method.isAnnotationPresent(InjectLongClick.class)) {//2:InjectLongClick
					EventListener eventListener = new EventListener(object,
							method);
					InjectLongClick injectLongClick = method
							.getAnnotation(InjectLongClick.class);
					View v = contentView.findViewById(injectLongClick.id());
					v.setOnLongClickListener(eventListener);
				} else if (method.isAnnotationPresent(InjectItemClick.class)) {//3:InjectItemClick
					EventListener eventListener = new EventListener(object,
							method);
					InjectItemClick injectItemClick = method
							.getAnnotation(InjectItemClick.class);
					// The cast requires the view to be an AbsListView such as a ListView or
					// GridView; any other view type throws ClassCastException.
					AbsListView v = (AbsListView) contentView
							.findViewById(injectItemClick.id());
					v.setOnItemClickListener(eventListener);
				} else if (method.isAnnotationPresent(InjectItemLongClick.class)) {//4:InjectItemLongClick
					EventListener eventListener = new EventListener(object,
							method);
					InjectItemLongClick injectItemLongClick = method
							.getAnnotation(InjectItemLongClick.class);
					AbsListView v = (AbsListView) contentView
							.findViewById(injectItemLongClick.id());
					v.setOnItemLongClickListener(eventListener);
				}
			}
		}
	}

	/**
	 * init field
	 * 
	 * @Title: initField
	 * @param context
	 * @param object
	 * @param contentView
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NotFoundException
	 */
	private static void initField(Context context, Object object,
			View contentView) throws IllegalAccessException,
			IllegalArgumentException, Resources.NotFoundException {
		//1:get all fields  (getDeclaredFields not support 继承fields)
		Field[] fields = object.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				// InjectView is checked first and regardless of context; the remaining annotations
				// are only looked at when a context exists.
				field.setAccessible(true);
				if (field.isAnnotationPresent(InjectView.class)) {//1:InjectView
					initView(field, object, contentView);
				} else if (context != null) {
					if (field.isAnnotationPresent(InjectResource.class)) {//2:InjectResource
						initResource(context, field, object);
					} else if (field
							.isAnnotationPresent(InjectResourceColor.class)) {//3:InjectResourceColor
						InjectResourceColor injectResourceColor = field
								.getAnnotation(InjectResourceColor.class);
						// Resources.getColor(int) is deprecated, which the SuppressWarnings on
						// init covers.
						field.set(object, context.getResources().getColor(
								injectResourceColor.value()));
					} else if (field
							.isAnnotationPresent(InjectResourceDimension.class)) {//4:InjectResourceDimension
						InjectResourceDimension injectResourceDimension = field
								.getAnnotation(InjectResourceDimension.class);
						// getDimensionPixelSize converts the dimension to a whole pixel count
						// before storing it.
						field.set(object, context.getResources()
								.getDimensionPixelSize(
										injectResourceDimension.value()));
					} else if (field
							.isAnnotationPresent(InjectSharedPreferences.class)) {//5:InjectSharedPreferences
						InjectSharedPreferences injectSharedPreferences = field
								.getAnnotation(InjectSharedPreferences.class);
						field.set(
								object,
								context.getSharedPreferences(
										injectSharedPreferences.name(),
										injectSharedPreferences.mode()));
					} else if (field
							.isAnnotationPresent(InjectSystemService.class)) {//6:InjectSystemService
						initService(context,field,object);
					} else if (field.isAnnotationPresent(InjectExtra.class)&&context instanceof Activity) {//7:InjectExtra
						Bundle extras = ((Activity) context).getIntent().getExtras();
						initExtra(extras,field,object);
					}
				}
			}
		}
	}

	
	private static void initExtra(Bundle extras, Field field, Object object) throws IllegalAccessException, IllegalArgumentException {
		InjectExtra injectExtra = field.getAnnotation(InjectExtra.class);
		String name = injectExtra.value();
		// An empty annotation value falls back to the field name, so a field named userId reads
		// the extra "userId".
		if(name.length()==0){
			name = field.getName();
		}
		// With no extras or no such key the field keeps whatever value it already had.
		if(extras!=null&&extras.containsKey(name)){
			field.set(object, extras.get(name));
		}
	}

	@SuppressLint("NewApi")
	private static void initService(Context context, Field field, Object object) throws IllegalAccessException, IllegalArgumentException {
		// Services are matched by exact field type, so a field declared as a subclass or supertype
		// of these managers is left unset.
		if (field.getType() == WindowManager.class) {
			field.set(object, context.getSystemService(Service.WINDOW_SERVICE));
		} else if (field.getType() == LayoutInflater.class) {
			field.set(object,
					context.getSystemService(Service.LAYOUT_INFLATER_SERVICE));
		} else if (field.getType() == ActivityManager.class) {
			field.set(object,
					context.getSystemService(Service.ACTIVITY_SERVICE));
		} else if (field.getType() == PowerManager.class) {
			field.set(object, context.getSystemService(Service.POWER_SERVICE));
		} else if (field.getType() == AlarmManager.class) {
			field.set(object, context.getSystemService(Service.ALARM_SERVICE));
		} else if (field.getType() == NotificationManager.class) {
			field.set(object,
					context.getSystemService(Service.NOTIFICATION_SERVICE));
		} else if (field.getType() == KeyguardManager.class) {
			field.set(object,
					context.getSystemService(Service.KEYGUARD_SERVICE));
		} else if (field.getType() == LocationManager.class) {
			field.set(object,
					context.getSystemService(Service.LOCATION_SERVICE));
		} else if (field.getType() == SearchManager.class) {
			field.set(object, context.getSystemService(Service.SEARCH_SERVICE));
		} else if (field.getType() == SensorManager.class) {
			field.set(object, context.getSystemService(Service.SENSOR_SERVICE));
		} else if (Build.VERSION.SDK_INT >= 9	&& field.getType() == StorageManager.class) {
			field.set(object,
					context.getSystemService(Service.STORAGE_SERVICE));
		} else if (field.getType() == Vibrator.class) {
			field.set(object, context.getSystemService(Service.VIBRATOR_SERVICE));
		} else if (field.getType() == ConnectivityManager.class) {
			field.set(object,
					context.getSystemService(Service.CONNECTIVITY_SERVICE));
		} else if (field.getType() == WifiManager.class) {
			field.set(object, context.getSystemService(Service.WIFI_SERVICE));
		} else if (field.getType() == AudioManager.class) {
			field.set(object, context.getSystemService(Service.AUDIO_SERVICE));
		} else if (Build.VERSION.SDK_INT > 16 && field.getType() == MediaRouter.class) {
			field.set(object,
					context.getSystemService(Service.MEDIA_ROUTER_SERVICE));
		} else if (field.getType() == TelephonyManager.class) {
			field.set(object, context.getSystemService(Service.TELEPHONY_SERVICE));
		} else if (field.getType() == InputMethodManager.class) {
			field.set(object,
					context.getSystemService(Service.INPUT_METHOD_SERVICE));
		} else if (field.getType() == UiModeManager.class) {
			field.set(object,
					context.getSystemService(Service.UI_MODE_SERVICE));
		} else if (Build.VERSION.SDK_INT >= 9	&& field.getType() == DownloadManager.class) {
			field.set(object,
					context.getSystemService(Service.DOWNLOAD_SERVICE));
		}
	}

	private static void initResource(Context context, Field field,
			Object object) throws IllegalAccessException,
			IllegalArgumentException {
		InjectResource InjectResource = field.getAnnotation(InjectResource.class);
		// The declared field type picks the Resources getter, and only exact matches count: an
		// Integer or Boolean field, or any other type, stays unset.
		if (field.getType() == String.class) {
			field.set(object, context.getString(InjectResource.value()));
		} else if (field.getType() == int.class) {
			field.set(object, context.getResources().getInteger(InjectResource.value()));
		} else if (field.getType() == boolean.class) {
			field.set(object, context.getResources().getBoolean(InjectResource.value()));
		} else if (field.getType() == Drawable.class) {
			field.set(object, context.getResources().getDrawable(InjectResource.value()));
		} else if (field.getType() == int[].class) {
			field.set(object, context.getResources().getIntArray(InjectResource.value()));
		} else if (field.getType() == String[].class) {
			field.set(object, context.getResources().getStringArray(InjectResource.value()));
		}
	}

	private static void initView(Field field, Object object, View contentView)
			throws IllegalAccessException, IllegalArgumentException {
		InjectView injectView = field.getAnnotation(InjectView.class);
		// The annotation's visibility, selected and enabled values are applied before the view is
		// stored, overriding whatever the layout set.
		View v = contentView.findViewById(injectView.id());
		v.setVisibility(injectView.visibility());
		v.setSelected(injectView.selected());
		v.setEnabled(injectView.enabled());
		field.set(object, v);
	}

	/**
	 * Event listener
	 * 
	 * 
	 */
	private static class EventListener implements View.OnClickListener,
			View.OnLongClickListener, AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {
		/**
		 * The target object and handler method are captured at bind time; invoke passes the event
		 * arguments in order, so the handler must declare matching parameters (View for clicks;
		 * AdapterView, View, int, long for items) or the call fails and is printed.
		 */
		private Object object;
		private Method method;

		public EventListener(Object object, Method method) {
			this.object = object;
			this.method = method;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Object o = method.invoke(object, parent, view, position, id);
				// A void handler returns null, which reports the event as not consumed; otherwise
				// the result's text is parsed, so only a value printing as "true" (any case)
				// returns true.
				return o == null ? false : Boolean.valueOf(o.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Exceptions thrown inside the handler arrive wrapped in InvocationTargetException
				// and are printed here, never reaching the view.
				method.invoke(object, parent, view, position, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onLongClick(View v) {
			try {
				// Same return rule as onItemLongClick: null or any text other than "true" gives
				// false, and a failed invoke falls through to false.
				Object o = method.invoke(object, v);
				return o == null ? false : Boolean.valueOf(o.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(object, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
