package com.pv.playready;

import org.json.JSONObject;

/**
 * Each operation comes in two forms: a Js form that returns a JSON string, and a form that returns
 * a JSONObject.
 */
public interface PVPlayReadyUtilityDriverInterface
{
    /***
        openJs() returns a JSON string, open() a JSONObject, of the form:
          {"Status": <int>,
           "Description": "Short description",
           "Detailed Description": "More detailed description"
          }
     ***/
        public String openJs();
        public JSONObject open();

        /***
         * Close the instance
         */
            public void close();


        /***
         * Process a list of initiators for the given session
         */
            public String processInitiatorsJs(String aSessionId, 
                                              JSONObject aInitiatorList, 
                                              String aInitiatorEnvData,
                                              String aPurchaseParam);
            /**
             * Unlike processInitiatorsJs, this form takes no purchase parameter.
             */
            public JSONObject processInitiators(String aSessionId, JSONObject aInitiatorList, String  aInitiatorEnvData);
            

            /***
             * Cancel all the initiators
             */
                public String cancelAllProcessInitiatorsJs(String aEnvData);
                /**
                 * This form takes no environment data, unlike cancelAllProcessInitiatorsJs.
                 */
                public JSONObject CancelAllCommands();

                /***
                 * Cancel a specific initiator of a session
                 */
                    public String cancelProcessInitiatorJs(int aSessionId, String aInitiatorId, String aEnvData);
                    public JSONObject Cancel(int aSessionId, String aInitiatorId);


                    public void addObserver(PVPlayReadyUtilityDriverInterface.PVPlayReadyUtilityDriverObserver observer);
                    public void removeObserver(PVPlayReadyUtilityDriverInterface.PVPlayReadyUtilityDriverObserver observer);

                    /**
                     * A plain holder with public fields; nothing here validates or copies them.
                     */
                    static public class PVResultData
                    {
                        public String contentUrl;
                        public JSONObject metadata;
                        public String licenseRightsInfo;
                        public JSONObject errorMessage;
                    };

                    /**
                     * Observer notified when commands complete
                     */
                    interface PVPlayReadyUtilityDriverObserver
                    {
                        /**
                         * The status is an int code; PVReturnCode.getNameByCode turns it into a
                         * readable name.
                         */
                        public void processInitiatorsCompleted(int sessionId, int status, String infoMsg, PVPlayReadyUtilityDriverInterface.PVResultData data);
                        public void cancelCommandCompleted(int sessionId, int status, String initiatorId);
                        public void cancelAllCommandCompleted(int sessionId, int status);
                    }
}
