/*
 * Describes one logo or ad picture slot and tracks, per slot, which picture number was last
 * recorded. Position codes "1" to "4" are the four ad slots and "5" is the logo; each code selects
 * its own key for Util's stored values, its file name and its temporary file name. haveNewNum
 * compares this object's num with the recorded one and saveNum records it, so after saveNum a
 * later haveNewNum with the same number returns false.
 */
package com.teldatix.guardiancloud.model;

import com.teldatix.guardiancloud.Util;

public class AdLogo {
	public static final String LOGO = "mylogo.png";
	public static final String ADONE = "adone.png";
	public static final String ADTWO = "adtwo.png";
	public static final String ADTHREE = "adthree.png";
	public static final String ADFOUR = "adfour.png";
	
	public static final String LOGO_TMP = "mylogo_tmp.png";
	public static final String ADONE_TMP = "adone_tmp.png";
	public static final String ADTWO_TMP = "adtwo_tmp.png";
	public static final String ADTHREE_TMP = "adthree_tmp.png";
	public static final String ADFOUR_TMP = "adfour_tmp.png";
	
	public static final String EXTRA_POSTION = "EXTRA_POSTION";
	
	/**
	 * Number passed as the fallback when a slot's recorded number is read, and written back by
	 * saveDefaultNum.
	 */
	public static final String DEFAULT_NUM = "1";
	public static final String POS_LOGO = "5";
	public static final String POS_ADONE = "1";
	public static final String POS_ADTWO = "2";
	public static final String POS_ADTHREE = "3";
	public static final String POS_ADFOUR = "4";
	private String position;
	private String pic;
	private String num;
	
	public AdLogo(String position,String pic,String num){
		this.position =position;
		this.pic  = pic;
		this.num = num;
		
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
	
	
	public boolean isLogo(){
		if(POS_LOGO.equals(position))
			return true;
		return false;
	}
	
	/**
	 * Returns false only when the position is known and its recorded number equals num; any other
	 * position returns true. Example: position "2" with num "3" and "1" recorded gives true, and
	 * after saveNum it gives false.
	 */
	public boolean haveNewNum(){
		if(POS_LOGO.equals(position)){
			if(Util.getPrefKeyValue("logo_num", DEFAULT_NUM).equals(num)){
				return false;
			}
		}else if(POS_ADONE.equals(position)){
			if(Util.getPrefKeyValue("adone_num", DEFAULT_NUM).equals(num)){
				return false;
			}
		}else if(POS_ADTWO.equals(position)){
			if(Util.getPrefKeyValue("adtwo_num", DEFAULT_NUM).equals(num)){
				return false;
			}
		}else if(POS_ADTHREE.equals(position)){
			if(Util.getPrefKeyValue("adthree_num", DEFAULT_NUM).equals(num)){
				return false;
			}
		}else if(POS_ADFOUR.equals(position)){
			if(Util.getPrefKeyValue("adfour_num", DEFAULT_NUM).equals(num)){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Does nothing for a position outside "1" to "5", null included.
	 */
	public void saveNum(){
		
		if(POS_LOGO.equals(position)){
			Util.setPrefKeyValue("logo_num",num);
		}else if(POS_ADONE.equals(position)){
			Util.setPrefKeyValue("adone_num",num);
		}else if(POS_ADTWO.equals(position)){
			Util.setPrefKeyValue("adtwo_num",num);
		}else if(POS_ADTHREE.equals(position)){
			Util.setPrefKeyValue("adthree_num",num);
		}else if(POS_ADFOUR.equals(position)){
			Util.setPrefKeyValue("adfour_num",num);
		}
	}
	
	/**
	 * Unknown positions, null included, fall back to the logo file name.
	 */
	public String getTypeName(){
		if(POS_LOGO.equals(position)){
			return LOGO;
		}else if(POS_ADONE.equals(position)){
			return ADONE;
		}else if(POS_ADTWO.equals(position)){
			return ADTWO;
		}else if(POS_ADTHREE.equals(position)){
			return ADTHREE;
		}else if(POS_ADFOUR.equals(position)){
			return ADFOUR;
		}
		
		return LOGO;
	}
	
	/**
	 * Same mapping as getTypeName but to the temporary file names, with the same logo fallback.
	 */
	public String getTypeTmpName(){
		if(POS_LOGO.equals(position)){
			return LOGO_TMP;
		}else if(POS_ADONE.equals(position)){
			return ADONE_TMP;
		}else if(POS_ADTWO.equals(position)){
			return ADTWO_TMP;
		}else if(POS_ADTHREE.equals(position)){
			return ADTHREE_TMP;
		}else if(POS_ADFOUR.equals(position)){
			return ADFOUR_TMP;
		}
		
		return LOGO_TMP;
	}
	
	/**
	 * Resets a slot's recorded number to DEFAULT_NUM given only its code; unknown codes are
	 * ignored.
	 */
	public static void saveDefaultNum(String position){
		if(POS_LOGO.equals(position)){
			Util.setPrefKeyValue("logo_num",DEFAULT_NUM);
		}else if(POS_ADONE.equals(position)){
			Util.setPrefKeyValue("adone_num",DEFAULT_NUM);
		}else if(POS_ADTWO.equals(position)){
			Util.setPrefKeyValue("adtwo_num",DEFAULT_NUM);
		}else if(POS_ADTHREE.equals(position)){
			Util.setPrefKeyValue("adthree_num",DEFAULT_NUM);
		}else if(POS_ADFOUR.equals(position)){
			Util.setPrefKeyValue("adfour_num",DEFAULT_NUM);
		}
	}
	
}
