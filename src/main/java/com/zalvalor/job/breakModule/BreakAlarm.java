/*
 * Schedules and cancels the mandatory-break reminder broadcasts sent to AlarmReceiver as exact
 * RTC_WAKEUP alarms, each timed as an offset from the moment it is scheduled. setupAlarm reads the
 * stored fatigueType preference to pick one of two timetables and registers twelve alarms in three
 * groups of four, under request codes 0–3, 4–7 and 8–11. setUpNewAlarm registers one more group of
 * four under codes 12–15. Within each group the intent's type extra steps from normal to alert to
 * alertBreach at 15-minute intervals. Each alarm is identified by its request code, so the cancel
 * methods rebuild a matching PendingIntent from the code alone and pass it to AlarmManager.cancel,
 * even on an object that never scheduled anything.
 */
package com.zalvalor.job.breakModule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalvalor.Receiver.AlarmReceiver;
import com.zalvalor.helper.MyHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * One shared object is reachable through the static instance, but the constructor is public, so
 * other objects can also exist; each one keeps its own PendingIntent fields.
 */
public class BreakAlarm {
   Context context;
   Intent myIntent;
   /**
    * Looked up from the context by each scheduling method and lazily by the cancel methods.
    * setAlarm and setWorkTimeAlarm use it without a null check, so a scheduling method must have
    * run on this object before either is called.
    */
   AlarmManager alarmManager;
   SharedPreferences loginPreferences;
   SharedPreferences.Editor editorLogin;
   /**
    * One field per request code, 0 to 17, keeping the token each alarm was registered with so a
    * cancel method can reuse it. When a field is still null, the cancel methods rebuild the token
    * from its code.
    */
   private PendingIntent pendingIntent;
   private PendingIntent pendingIntent1;
   private PendingIntent pendingIntent2 ;
   private PendingIntent pendingIntent3 ;
   private PendingIntent pendingIntent4 ;
   private PendingIntent pendingIntent5 ;
   private PendingIntent pendingIntent6 ;
   private PendingIntent pendingIntent7 ;
    private PendingIntent pendingIntent8 ;
    private PendingIntent pendingIntent9 ;
    private PendingIntent pendingIntent10 ;
    private PendingIntent pendingIntent11 ;

    private PendingIntent pendingIntent12 ;
    private PendingIntent pendingIntent13 ;
    private PendingIntent pendingIntent14 ;
    private PendingIntent pendingIntent15 ;
    private PendingIntent pendingIntent16 ;
    private PendingIntent pendingIntent17 ;
   /**
    * Set only by the three-argument getInstance; the constructor does not assign it.
    */
   public static BreakAlarm instance;

   public BreakAlarm(Context context, SharedPreferences loginPreferences, SharedPreferences.Editor editorLogin){
      this.context = context;
      this.loginPreferences = loginPreferences;

      this.editorLogin = editorLogin;
   }


   /**
    * Returns null until the three-argument overload has run at least once.
    */
   public static BreakAlarm getInstance(){
       return instance;
   }
   /**
    * Creates the shared object on the first call only. Later calls ignore their arguments, so the
    * first context and preferences stay in use.
    */
   public static BreakAlarm getInstance(Context context, SharedPreferences loginPreferences, SharedPreferences.Editor editorLogin){
      if (instance == null){
         instance = new BreakAlarm(context, loginPreferences, editorLogin);
      }
      return instance;
   }

   /**
    * Schedules the twelve break reminders for the current timetable and then marks the alarms as
    * active in the login preferences.
    */
   public void setupAlarm(){
      // matches treats "1" as a regex over the whole string, so only the exact value "1" takes
      // this branch; a missing key defaults to "1" and also lands here.
      if (loginPreferences.getString("fatigueType", "1").matches("1")){
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         myIntent = new Intent(context, AlarmReceiver.class);
         // This branch updates only the static helper value, while the other branch also writes it
         // to the preferences under nextBreakTime.
         MyHelper.nextBreakTime = 19800L;
         //after 4 hours 30 minutes
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "1");
         // getBroadcast captures the intent's extras at this call, so rewriting the shared
         // myIntent below does not alter this alarm. Intent matching ignores extras, so only the
         // distinct request code keeps each alarm separate; reusing a code would make
         // FLAG_UPDATE_CURRENT overwrite the earlier extras.
         pendingIntent = getPendingIntent(context, myIntent, 0);
         // For example, a call at 09:12:40 schedules this first reminder for 13:42:00.
         setAlarm(4, 30, pendingIntent);

         //after 4 hours 45 minutes
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "1");
         pendingIntent1 = getPendingIntent(context, myIntent, 1);
         setAlarm(4,45, pendingIntent1);

         //after 5 hours
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "1");
         pendingIntent2 = getPendingIntent(context, myIntent, 2);
         setAlarm(5,0, pendingIntent2);

         //after 5 hours 15 minutes
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "1");
         pendingIntent3 = getPendingIntent(context, myIntent, 3);
         setAlarm(5,15, pendingIntent3);

         //new second alarm
         //after 7 hours
         myIntent.putExtra("type", "normal");
         // The second group carries fatigueType "2" and reuses the same four message and type
         // steps.
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         pendingIntent4 = getPendingIntent(context, myIntent, 4);
         setAlarm(7,0, pendingIntent4);

         //after 7 hours 15 minutes
         myIntent.putExtra( "message", "Within the next 45 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "2");
         pendingIntent5 = getPendingIntent(context, myIntent, 5);
         setAlarm(7,15, pendingIntent5);

         //after 7 hours 30 minutes
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         pendingIntent6 = getPendingIntent(context, myIntent, 6);
         setAlarm(7,30, pendingIntent6);

         //after 7 hours 45 minutes
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         pendingIntent7 = getPendingIntent(context, myIntent, 7);
         setAlarm(7,45, pendingIntent7);

         ///new third alarm
         //after 10 hours
         myIntent.putExtra("type", "normal");
         // The third group carries fatigueType "4".
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         pendingIntent8 = getPendingIntent(context, myIntent, 8);
         setAlarm(10,0, pendingIntent8);

         //after 10 hours 15 minutes
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         pendingIntent9 = getPendingIntent(context, myIntent, 9);
         setAlarm(10,15, pendingIntent9);

         //after 10 hours 30 minutes
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         pendingIntent10 = getPendingIntent(context, myIntent, 10);
         setAlarm(10,30, pendingIntent10);

         //after 10 hours 45 minutes
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         pendingIntent11 = getPendingIntent(context, myIntent, 11);
         setAlarm(10,45, pendingIntent11);

      }else {
         // Any stored value other than "1" selects this timetable. Its first group starts 45
         // minutes later than the other timetable's first group (5:15 instead of 4:30), and its
         // second and third groups start an hour later (8:00 and 11:00 instead of 7:00 and 10:00).
         MyHelper.nextBreakTime = 22500L;
         editorLogin.putLong("nextBreakTime", MyHelper.nextBreakTime).apply();
         //after 5 hours 15 minutes
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         myIntent = new Intent(context, AlarmReceiver.class);
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "1");
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");

         // Both timetables use request codes 0–11, so the same cancel methods work for either.
         // Calling setupAlarm again replaces the existing alarms, because setting an alarm with an
         // equal PendingIntent replaces the earlier one.
         pendingIntent = getPendingIntent(context, myIntent, 0);
         setAlarm(5, 15, pendingIntent);

         //after 5 hours 30 minutes
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "1");
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         pendingIntent1 = getPendingIntent(context, myIntent, 1);
         setAlarm(5, 30, pendingIntent1);

         //after 5 hours 45 minutes
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "1");
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         pendingIntent2 = getPendingIntent(context, myIntent, 2);
         setAlarm(5, 45, pendingIntent2);

         //after 6 hours
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "1");
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         pendingIntent3 = getPendingIntent(context, myIntent, 3);
         setAlarm(6, 0, pendingIntent3);

         //after 8 hours
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         pendingIntent4 = getPendingIntent(context, myIntent, 4);
         setAlarm(8, 0, pendingIntent4);

         //after 8 hours 15 minutes
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         pendingIntent5 = getPendingIntent(context, myIntent, 5);
         setAlarm(8, 15, pendingIntent5);

         //after 8 hours 30 minutes
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         pendingIntent6 = getPendingIntent(context, myIntent, 6);
         setAlarm(8, 30, pendingIntent6);

         //after 8 hours 45 minutes
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "2");
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         pendingIntent7 = getPendingIntent(context, myIntent, 7);
         setAlarm(8, 45, pendingIntent7);

         //after 11 hours
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         pendingIntent8 = getPendingIntent(context, myIntent, 8);
         setAlarm(11, 0, pendingIntent8);

         //after 11 hours 15 minutes
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         pendingIntent9 = getPendingIntent(context, myIntent, 9);
         setAlarm(11, 15, pendingIntent9);

         //after 11 hours 30 minutes
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         pendingIntent10 = getPendingIntent(context, myIntent, 10);
         setAlarm(11, 30, pendingIntent10);

         //after 11 hours 45 minutes
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", "4");
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         pendingIntent11 = getPendingIntent(context, myIntent, 11);
         setAlarm(11, 45, pendingIntent11);
      }

      // Written only after all twelve alarms are registered; apply stores the value
      // asynchronously.
      editorLogin.putBoolean("isAlarmActivated", true).apply();
   }

   /**
    * Android 12 (S) and later require each PendingIntent to declare whether it is mutable, so
    * FLAG_IMMUTABLE is added only there. On both paths FLAG_UPDATE_CURRENT refreshes the extras of
    * an existing token with the same request code.
    */
   private PendingIntent getPendingIntent(Context context, Intent myIntent, int i) {
      PendingIntent pendingIntent;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         pendingIntent = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      }else {
         pendingIntent = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      return pendingIntent;
   }

   /**
    * Registers one extra group of four reminders under request codes 12–15, so it can run
    * alongside setupAlarm's alarms; cancelNewBreakAlarm removes them. The timetable is chosen from
    * the stored preference, not from the argument, and nextBreakTime is left unchanged.
    */
   public void setUpNewAlarm(int fatigueType){
      // The argument is used only as the fatigueType extra; for example, 2 becomes "2".
      String fatigue = String.valueOf(fatigueType);
      if (loginPreferences.getString("fatigueType", "1").matches("1")){
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         myIntent = new Intent(context, AlarmReceiver.class);

         //after 4 hours 30 minutes
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", fatigue);
         // The offsets match the first group of setupAlarm's first timetable, but the request
         // codes differ, so neither call replaces the other's alarms.
         pendingIntent12 = getPendingIntent(context, myIntent, 12);
         setAlarm(4, 30, pendingIntent12);

         //after 4 hours 45 minutes
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent13 = getPendingIntent(context, myIntent, 13);
         setAlarm(4,45, pendingIntent13);

         //after 5 hours
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent14 = getPendingIntent(context, myIntent, 14);
         setAlarm(5,0, pendingIntent14);

         //after 5 hours 15 minutes
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent15 = getPendingIntent(context, myIntent, 15);
         setAlarm(5,15, pendingIntent15);

      }else {
         // Uses the same 5:15 to 6:00 offsets as the first group of setupAlarm's other timetable.
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         myIntent = new Intent(context, AlarmReceiver.class);
         //after 5 hours 15 minutes
         myIntent.putExtra("message", "Within the next one hour you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent12 = getPendingIntent(context, myIntent, 12);
         setAlarm(5, 15, pendingIntent12);

         //after 5 hours 30 minutes
         myIntent.putExtra("message", "Within the next 45 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "normal");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent13 = getPendingIntent(context, myIntent, 13);
         setAlarm(5, 30, pendingIntent13);

         //after 5 hours 45 minutes
         myIntent.putExtra("message", "Within the next 30 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alert");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent14 = getPendingIntent(context, myIntent, 14);
         setAlarm(5, 45, pendingIntent14);

         //after 6 hours
         myIntent.putExtra("message", "Within the next 15 minutes you need to take your mandatory break");
         myIntent.putExtra("type", "alertBreach");
         myIntent.putExtra("fatigueType", fatigue);
         pendingIntent15 = getPendingIntent(context, myIntent, 15);
         setAlarm(6, 0, pendingIntent15);

      }

      // Marks the alarms as active just as setupAlarm does, so after this call the flag alone does
      // not show which groups are pending.
      editorLogin.putBoolean("isAlarmActivated", true).apply();

   }

   /**
    * Converts an hours-and-minutes offset from now into a wall-clock time and registers an exact
    * alarm that wakes the device.
    */
   private void setAlarm(int hours, int minutes, PendingIntent pendingIntent){
      Date date = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(date.getTime());
      // add rolls over into the next day when needed; for example, 22:10 plus 4 hours becomes
      // 02:10 on the following day.
      calendar.add(Calendar.HOUR_OF_DAY, hours);
      calendar.add(Calendar.MINUTE, minutes);
      // Zeroing the seconds makes the alarm fire early by the seconds already elapsed. For
      // example, 09:12:40 plus 4:30 gives 13:42:00, which is 40 seconds short of a full 4.5 hours.
      // Milliseconds are left as they were.
      calendar.set(Calendar.SECOND, 0);

      // An existing alarm with an equal PendingIntent is replaced rather than duplicated.
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
   }

   /**
    * Unlike setAlarm, it takes an absolute epoch time in milliseconds and applies no offset or
    * rounding.
    */
   private void setWorkTimeAlarm(long milliSecond, PendingIntent pendingIntent){
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, milliSecond, pendingIntent);
   }



   /**
    * Cancels request codes 0–3, the first group from setupAlarm under either timetable.
    */
   public void cancelFirstBreakAlarm(){
      if (alarmManager == null){
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      }
      // The four fields are always assigned together in this code, so a null first field means all
      // four are unset, for example on a new object. They are then rebuilt from their codes.
      if (pendingIntent == null){
         pendingIntent = setPendingIntentValue(0);
         pendingIntent1 = setPendingIntentValue(1);
         pendingIntent2 = setPendingIntentValue(2);
         pendingIntent3 = setPendingIntentValue(3);
      }

      if (alarmManager != null){
         // Cancelling a code that has no pending alarm does nothing, so this method can be called
         // at any time.
         alarmManager.cancel(pendingIntent);
         alarmManager.cancel(pendingIntent1);
         alarmManager.cancel(pendingIntent2);
         alarmManager.cancel(pendingIntent3);
      }

   }

   /**
    * Builds a token that AlarmManager treats as equal to the scheduled one. The intent targets the
    * same receiver, has no action or data, and is created with the same request code and flags;
    * extras play no part in matching. If no such token exists yet, getBroadcast creates a new one.
    */
   private PendingIntent setPendingIntentValue( int i){
      Intent intent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         pendingIntent =  PendingIntent.getBroadcast(this.context, i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
         pendingIntent = PendingIntent.getBroadcast(this.context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      }
      return pendingIntent;
   }
    public void setupWorkTimeAlarm(SharedPreferences preferences){



    }
    /**
     * Cancels request codes 16 and 17, the work-time alarms.
     */
    public void cancelWorkTimeBreakAlarm(){
       // Allows cancellation on an object that has not scheduled anything itself.
       if (alarmManager == null){
          alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       }
       // Both tokens are rebuilt only when the first is unset, the same pattern as the other
       // cancel methods.
       if (pendingIntent16 == null){
          pendingIntent16 = setPendingIntentValue(16);
          pendingIntent17 = setPendingIntentValue(17);
       }
       if (alarmManager != null){
          alarmManager.cancel(pendingIntent16);
          alarmManager.cancel(pendingIntent17);
       }
    }

   /**
    * Cancels request codes 12–15, the group registered by setUpNewAlarm.
    */
   public void cancelNewBreakAlarm(){
      if (alarmManager == null){
         alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      }
      // On a new object this rebuilds all four tokens from their codes.
      if (pendingIntent12 == null){
         pendingIntent12 = setPendingIntentValue(12);
         pendingIntent13 = setPendingIntentValue(13);
         pendingIntent14 = setPendingIntentValue(14);
         pendingIntent15 = setPendingIntentValue(15);
      }
      if (alarmManager != null){

         // Each field is checked for null before its token is cancelled.
         if (pendingIntent12 != null)alarmManager.cancel(pendingIntent12);
         if (pendingIntent13 != null)alarmManager.cancel(pendingIntent13);
         if (pendingIntent14 != null)alarmManager.cancel(pendingIntent14);
         if (pendingIntent15 != null)alarmManager.cancel(pendingIntent15);
      }

   }

    /**
     * Cancels request codes 4–7, the second group from setupAlarm, which carries fatigueType "2".
     */
    public void cancelSecondBreakAlarm(){
        if (alarmManager == null){
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // The four fields are assigned together, so checking the first one is enough.
        if (pendingIntent4 == null){
            pendingIntent4 = setPendingIntentValue(4);
             pendingIntent5 = setPendingIntentValue(5);
             pendingIntent6 = setPendingIntentValue(6);
             pendingIntent7 = setPendingIntentValue(7);
        }

        if (alarmManager != null){
            alarmManager.cancel(pendingIntent4);
            alarmManager.cancel(pendingIntent5);
            alarmManager.cancel(pendingIntent6);
            alarmManager.cancel(pendingIntent7);
        }

    }

    /**
     * Cancels request codes 8–11, the third group from setupAlarm, which carries fatigueType "4".
     */
    public void cancelThirdBreakAlarm(){
        if (alarmManager == null){
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // Rebuilds the four tokens from their codes when the first field is unset.
        if (pendingIntent8 == null){
            pendingIntent8 = setPendingIntentValue(8);
             pendingIntent9 = setPendingIntentValue(9);
             pendingIntent10 = setPendingIntentValue(10);
             pendingIntent11 = setPendingIntentValue(11);
        }

        if (alarmManager != null){
            alarmManager.cancel(pendingIntent8);
            alarmManager.cancel(pendingIntent9);
            alarmManager.cancel(pendingIntent10);
            alarmManager.cancel(pendingIntent11);
        }

    }


}
