/*
 * Keeps one on/off flag in a static field, so every instance reads and writes the same value.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

public class ServiceCheck {
   static boolean serviceOn = false;
    public ServiceCheck(){

    }
    public void setServiceOn(){
        serviceOn = true;
    }
    public void setServiceOff(){
        serviceOn = false;
    }
    public boolean getServiceStatus(){
        return  serviceOn;

    }
}
