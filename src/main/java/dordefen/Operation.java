/*
 * Lists the request steps that a CallbackContext carries to tell responses how to parse.
 */
package dordefen;

public enum Operation { 
    CONNECT, 
    GET_SYS_INFO, 
    GET_CAP,
    GET_POWER,
    GET_DEVICE_DATA,
    GET_OUTLET_STATE,
    POWER_ON_OFF,
    GET_OUTLET_CURRENT,
    GET_OUTLET_VOLTAGE,
    GET_OUTLET_POWER
}
