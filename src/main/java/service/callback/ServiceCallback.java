package service.callback;

import ipc.BaseServiceInterface;

/**
 * Declares no methods of its own beyond those of BaseServiceInterface.
 */
public interface ServiceCallback extends BaseServiceInterface {
}
