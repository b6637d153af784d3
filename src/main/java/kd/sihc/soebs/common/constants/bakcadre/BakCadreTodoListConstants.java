/*
 * Holds the to-do pool's entity number as one shared constant.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * Names of the reserve-cadre change to-do pool (soebs_bakcadretodolist).
 */
public interface BakCadreTodoListConstants {
    String BAKCADRETODOLIST = "soebs_bakcadretodolist";
}
