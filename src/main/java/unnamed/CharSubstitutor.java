/*
 * Translates text by position between two 62-character alphabets: a character at index j of
 * reverseAlphabet becomes the character at index j of forwardAlphabet.
 */
package unnamed;

public final class CharSubstitutor {
    
    private static String forwardAlphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static String reverseAlphabet="ZXCVBNMASDFGHJKLQWERTYUIOP9876543210qwertyuiopasdfghjklzxcvbnm";
    
    public static String translate(String text){
        
        String tempText="";
        
        for(int i=0;i<text.length();i++){
            
            char currentChar=text.charAt(i);
            
            // Characters absent from reverseAlphabet are dropped, so the result can be shorter.
            // Null text throws a NullPointerException.
            for(int j=0;j<reverseAlphabet.length();j++){
                
                if(currentChar==reverseAlphabet.charAt(j)){
                    tempText=tempText+forwardAlphabet.charAt(j); 
                    break;
                    
                }
            }
        }
        
        return tempText;
    }
}
