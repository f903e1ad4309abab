/*
 * Keeps a date window that ends on a given calendar day and starts a chosen number of years
 * earlier, and narrows it step by step. indietro pulls the end back toward the start, first by
 * years, then months, then days. getPostData turns the current window into form fields. resetdate
 * then starts a new window the day after the current end and restores the original end. isLast and
 * isCompleted report when the end meets the start or equals the original end.
 */
package TsCf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ElecliDateUtil {

	private GregorianCalendar sgc;
	private GregorianCalendar egc;
	private GregorianCalendar savedegc;
	private String modo;
	
	
	private boolean Last=false;
	
	public ElecliDateUtil(GregorianCalendar gc,int byear,String modo) {

		
		// All three calendars are clones, so later add and set calls leave the caller's gc
		// untouched; savedegc keeps the original end.
		this.egc=(GregorianCalendar) gc.clone();
		this.savedegc=(GregorianCalendar) gc.clone();	
		this.sgc=(GregorianCalendar) gc.clone();
		// The start goes back byear years: an end of 2024-03-15 with byear 2 gives a start of
		// 2022-03-15.
		sgc.add(Calendar.YEAR, byear*-1);	
		this.modo=modo;
	}

	public String getStartDate() {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(sgc.getTime());
	}
	
	public String getEndDate() {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(egc.getTime());
	}
	
	public void resetdate() {
		
		// The next window starts the day after the current end and runs to the original end again.
		this.sgc=(GregorianCalendar) egc.clone();
		sgc.add(Calendar.DATE, 1);
		egc=(GregorianCalendar) this.savedegc.clone();
		
		
		Last=false;
	}
	
	public void indietro() {

		// The coarsest differing unit is cut first; a one-year gap jumps straight to Dec 31 of the
		// start year, e.g. end 2023-03-15 with start 2022-03-15 gives 2022-12-31.
		if (egc.get(Calendar.YEAR)>sgc.get(Calendar.YEAR)) {
			if ((egc.get(Calendar.YEAR)-sgc.get(Calendar.YEAR))>1) {
				egc.add(Calendar.YEAR, -1);
			}else{
				egc.add(Calendar.YEAR, -1);
				egc.set(Calendar.MONTH,Calendar.DECEMBER);
				egc.set(Calendar.DAY_OF_MONTH, 31);
			
			}
		}else{
			if (egc.get(Calendar.MONTH) > sgc.get(Calendar.MONTH)) {
				if ((egc.get(Calendar.MONTH)-sgc.get(Calendar.MONTH))>1) {
					egc.add(Calendar.MONTH, -1);
				}else{
					egc.add(Calendar.MONTH, -1);
					// A one-month gap snaps to the last day of the earlier month, e.g. end
					// 2022-04-10 with start 2022-03-05 gives 2022-03-31.
					egc.set(Calendar.DAY_OF_MONTH,egc.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}else{
				// Within one month the day drops by one; once it reaches the start day the end
				// stops moving.
				if (egc.get(Calendar.DATE) > sgc.get(Calendar.DATE)) {
					egc.add(Calendar.DATE, -1);
				}
			}
		}
		
		// compareTo compares instants, so Last is set only when end and start match down to the
		// time of day.
		if (egc.compareTo(sgc) == 0) { Last=true; }
		
	}
	
	public List<NameValuePair> getPostData() {
		
		List <NameValuePair> nvps= new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("annoi", String.valueOf(sgc.get(Calendar.YEAR))));
		// Calendar months are zero-based, hence the +1.
		nvps.add(new BasicNameValuePair("mesei", String.valueOf(sgc.get(Calendar.MONTH)+1)));
		nvps.add(new BasicNameValuePair("giori", String.valueOf(sgc.get(Calendar.DATE))));
		nvps.add(new BasicNameValuePair("annof", String.valueOf(egc.get(Calendar.YEAR))));
		nvps.add(new BasicNameValuePair("mesef", String.valueOf(egc.get(Calendar.MONTH)+1)));
		nvps.add(new BasicNameValuePair("giorf", String.valueOf(egc.get(Calendar.DATE))));
		nvps.add(new BasicNameValuePair("tipologia", this.modo));
		nvps.add(new BasicNameValuePair("ordinamento", "CF"));
		
		return nvps;
	}
	
	public boolean isLast() {
		
		return Last;
	}
	
	public boolean isCompleted() {
		
		// True until the first indietro call and again after resetdate.
		return savedegc.compareTo(egc) == 0; 
	}
	
	
}
