/*
 * Holds a user's demographic attributes, each in its own UserDataProp holder, and turns them into
 * a map of property names to strings. Callers fetch a holder through its getter and set its value,
 * then getPropertyMap reads every holder. The three nested subclasses reshape input in setValue:
 * ZipCode keeps only well-formed codes, Keywords normalises a semicolon list, and Children pairs a
 * boolean with an optional count.
 */
package com.obderen.sdk;

import com.obderen.clientapi.UserDataProp;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class UserData {

    /**
     * Written in place of the real value for any holder whose isUnknownValue is true.
     */
    private static final String VALUE_UNKNOWN="unknown";

    /**
     * Each enum's description, not its constant name, is what getPropertyMap emits, e.g. FEMALE
     * becomes "female".
     */
    public enum Sex {
        MALE("male"),
        FEMALE("female");

        private String desc ;

        Sex( String desc ) {
            this. desc = desc ;
        }
        public String getDescription() {
            return desc ;
        }
    }

    public enum MaritalStatus {
        SINGLE("single"),
        DIVORCED("divorced"),
        ENGAGED("engaged"),
        RELATIONSHIP("relationship");

        private String desc ;

        MaritalStatus( String desc ) {
            this. desc = desc ;
        }
        public String getDescription() {
            return desc ;
        }
    }


    public enum PoliticalAffiliation {
        REPUBLICAN("republican"),
        DEMOCRAT("democrat"),
        CONSERVATIVE("conservative"),
        MODERATE("moderate"),
        LIBERAL("liberal"),
        INDEPENDENT("independent"),
        OTHER("other");

        private String desc ;
        PoliticalAffiliation( String desc ) {
            this.desc = desc ;
        }
        public String getDescription() {
            return desc ;
        }
    }

    /**
     * Descriptions here may contain a space, e.g. HIGHSCHOOL becomes "high school".
     */
    public enum Education {
        HIGHSCHOOL("high school"),
        IN_COLLEGE("in college"),
        SOME_COLLEGE("some college"),
        ASSOCIATE("associate"),
        BACHELORS("bachelors"),
        MASTERS("masters"),
        PHD("phd"),
        PROFESSIONAL("professional");


        private String desc ;
        Education( String desc ) {
            this.desc = desc ;
        }
        public String getDescription() {
            return desc ;
        }
    }

    private UserDataProp<Integer> age = new UserDataProp<Integer>();
    private UserDataProp<Sex> sex = new UserDataProp<Sex>();
    private UserDataProp<Integer> income = new UserDataProp<Integer>();
    private UserDataProp<MaritalStatus> maritalStatus = new UserDataProp<MaritalStatus>();
    private UserDataProp<PoliticalAffiliation> politicalAffiliation = new UserDataProp<PoliticalAffiliation>();
    private UserDataProp<Education> education = new UserDataProp<Education>();
    private ZipCode zipCode = new ZipCode();
    private Children children = new Children();

    private Keywords keywords = new Keywords();


    /**
     * A count of -1 means no count was given, so only the boolean is reported.
     */
    public static class Children extends UserDataProp<Boolean>{
        int numberOfChildren = -1;

        @Override
        public void setValue(Boolean t) {
            super.setValue(t);
            // Setting null or false drops any earlier count, so the map shows the plain boolean
            // again.
            if ( t == null || t == false)  numberOfChildren = -1;
        }

        /**
         * Calls super.setValue so the reset above is skipped: a count of 0 stores false but keeps
         * 0, and the map shows "0"; a count of 3 stores true; a count of -1 stores false and
         * leaves the count unset.
         */
        public void setNumberOfChildren(int numberOfChildren) {
            this.numberOfChildren = numberOfChildren;
            super.setValue(numberOfChildren > 0) ;
        }

        public int getNumberOfChildren() {
            return numberOfChildren;
        }

        public boolean isNumberOfChildrenSet() {
            return numberOfChildren > -1;
        }
    }

    /**
     * Stores the cleaned, rejoined list as its value, not the raw input.
     */
    public static class Keywords extends UserDataProp<String> {
        private static final int CHAR_MAX = 100;

        private final Set<String> keywords = new LinkedHashSet<String>();

        @Override
        public void setValue(String t) {
            parseKeywords(t);
            super.setValue(getNewKeywordString());
        }

        private void parseKeywords(String delimited) {
            // Cleared first so each setValue replaces the earlier list instead of adding to it.
            keywords.clear();
            if (delimited == null || delimited.trim().equals("")) return; // invalid?

            int i = 0;
            // StringTokenizer returns no empty tokens, so "a;;b" yields "a" and "b"; tokens are
            // not trimmed.
            StringTokenizer st = new StringTokenizer(delimited, ";");
            while (st.hasMoreTokens()) {
                String curr = st.nextToken();

                // Sums token lengths without separators, counting duplicates too; the first token
                // that takes the total past 100 ends parsing and later tokens are dropped. With a
                // 60-character token then a 50-character one, the total is 110, so only the first
                // is kept.
                if ( (i += curr.length()) > CHAR_MAX) break;

                // LinkedHashSet keeps first-seen order and drops exact repeats.
                keywords.add(curr);
            }
        }

        /**
         * Returns null when no entry has non-blank text. For " ; ", both tokens are " ", the set
         * holds one blank entry, it is skipped, and the stored value is null.
         */
        private String getNewKeywordString() {
            String res = null;

            if (keywords.size() > 0) {
                StringBuilder b = new StringBuilder();
                for ( String s : keywords) {
                    if( ! s.trim().equals(""))
                        b.append( b.length() > 0 ? ";" + s : s); // only add valid values
                }

                if (b.length() > 0 )
                    res = b.toString();
            }

            return res;
        }
    }

    public static class ZipCode extends UserDataProp<String> {
        // make special ADT for zipcode .
        private static final Pattern zipPattern = Pattern.compile("[0-9]{5}(-?[0-9]{4})?");

        @Override
        public void setValue(String t) {
            String res = null;

            // matches() needs the whole string to fit, so "12345", "12345-6789" and "123456789"
            // pass, while " 12345" or "1234" store null.
            if (t != null && zipPattern.matcher(t).matches()) {
                res = t;

            }

            super.setValue(res);
        }
    }


    /**
     * A key is added only when its holder's isValidValue is true, so the map's size varies from
     * call to call.
     */
    public Map<String,String> getPropertyMap() {
        Map<String,String> map = new HashMap<String,String>();

        if ( age.isValidValue()) map.put("age",age.isUnknownValue() ? VALUE_UNKNOWN : Integer.toString(age.getValue()));
        if ( sex.isValidValue()) map.put("sex",sex.isUnknownValue() ? VALUE_UNKNOWN : sex.getValue().getDescription());
        if ( income.isValidValue()) map.put("income",income.isUnknownValue() ? VALUE_UNKNOWN : Integer.toString(income.getValue()));
        if ( maritalStatus.isValidValue()) map.put("maritalStatus",maritalStatus.isUnknownValue() ? VALUE_UNKNOWN :  maritalStatus.getValue().getDescription());
        if ( politicalAffiliation.isValidValue()) map.put("politicalAffiliation",politicalAffiliation.isUnknownValue() ? VALUE_UNKNOWN :  politicalAffiliation.getValue().getDescription());
        if ( education.isValidValue()) map.put("education",education.isUnknownValue() ? VALUE_UNKNOWN :  education.getValue().getDescription());
        if ( zipCode.isValidValue()) map.put("zipCode",zipCode.isUnknownValue() ? VALUE_UNKNOWN :  zipCode.getValue());

        if (children.isValidValue()) {

            if (children.isUnknownValue()) {
                map.put("children", VALUE_UNKNOWN);
            } else  {
                // A set count wins over the boolean, so setNumberOfChildren(2) gives "2" rather
                // than "true".
                if (children.isNumberOfChildrenSet()) {
                    map.put("children", Integer.toString(children.getNumberOfChildren()));
                } else {
                    map.put("children", children.getValue() ? "true" : "false");
                }
            }
        }

        if ( keywords.isValidValue()) map.put("keywords",keywords.isUnknownValue() ? VALUE_UNKNOWN :  keywords.getValue());

        return map;
    }


    public UserDataProp<Integer> getAge() {
        return age;
    }


    public UserDataProp<Sex> getSex() {
        return sex;
    }


    public UserDataProp<Integer> getIncome() {
        return income;
    }


    /**
     * Getters return the live holders, so values set through them appear in later getPropertyMap
     * calls.
     */
    public ZipCode getZipCode() {
        return zipCode;
    }

    public UserDataProp<MaritalStatus> getMaritalStatus() {
        return maritalStatus;
    }

    public Children getChildren() {
        return children;
    }
    public UserDataProp<PoliticalAffiliation> getPolicitalAffiliation() {
        return politicalAffiliation;
    }

    public UserDataProp<Education> getEducation() {
        return education;
    }

    public Keywords getKeywords() {
        return keywords;
    }
}
