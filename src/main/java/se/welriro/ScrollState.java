/*
 * Holds an int array of scroll positions so it can pass through a Parcel.
 */
package se.welriro;

import android.os.Parcel;
import android.os.Parcelable;

public class ScrollState implements Parcelable{

	private int[] scrollPos;

	public ScrollState(int[] scrollPos){
		this.scrollPos = scrollPos;
	}

	public int describeContents(){
		return 0;
	}

  public int[] getScrollPos() {
    return scrollPos;
  }	

	/**
	 * Writes the length first so the reader can size its array before readIntArray; a null array
	 * throws here.
	 */
	public void writeToParcel(Parcel out, int flags){
		out.writeInt(scrollPos.length);
		out.writeIntArray(scrollPos);
	}

	public static Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public ScrollState createFromParcel(Parcel in){
			int [] scrollPositions = new int[in.readInt()];
			in.readIntArray(scrollPositions);
			return new ScrollState(scrollPositions);
		}

		public ScrollState[] newArray(int size){
			return new ScrollState[size];
		}
	};
}
