/*
 * Splits a sample vehicle string at "style=" into a license part and a car style, then prints
 * both.
 */
package com.dradatro.rrs.oper;

public class UpdateNewMessage {
    public static void main(String[] args){
        String VEH_MODEL="黑A00000style=11";
        String licenseStyle="";
        String CAR_STYLE="";
        if(null != VEH_MODEL && !VEH_MODEL.equals("")) {
            // indexOf must be above 0, so text that starts with "style=" is kept whole as the
            // license. "黑A00000style=11" splits into "黑A00000" and "11".
            if (VEH_MODEL.indexOf("style=") > 0) {
                String[] parts = VEH_MODEL.split("style=");
                licenseStyle = parts[0];
                if(parts.length==2) {
                    CAR_STYLE=parts[1];
                }
            } else {
               licenseStyle= VEH_MODEL;
            }
        }
        System.out.println(licenseStyle+"============"+CAR_STYLE);

    }
}
