/**
 * Menu scene built as a state machine. onEnter prepares menu resources and starts loading; update
 * does nothing until loading ends. State 0 fills the loaders, 1 starts the fade, 2 opens a list, 3
 * acts on the top-menu choice, 4 and 5 wait on sub-lists, and 6 waits for the fade-out and then
 * picks the next scene through sceneStack.notifyChanged. onPause and onResume drop and reload
 * resources for selections 0 and 1.
 */
public final class GameFlowController implements Scene
{
    private int state;
    private boolean cancelled;
    private int reopenList;

    public final void update(boolean resumed)
    {
        // commandPlayer 처리 중이면 대기
        if (AppContext.commandPlayer.isLoading())
        {
            // While the command player is busy nothing runs, not even the refresh at the end.
            return;
        }

        // Cases 0 and 1 have no break, so the call in which loading ends runs states 0, 1 and 2
        // together.
        switch (this.state)
        {
            case 0:
            {
                // 리소스 슬롯 적재
                RenderPipeline assets = AppContext.menuResources;
                System.gc();
                // Slot table entries 0–47, 48–50 and 51–54 go to the byte loader, tile layer and
                // object table in turn.
                assets.byteLoader.copyRange(0, assets.slotTable, 0, 48);
                assets.tileLayer.copyRange(0, assets.slotTable, 48, 3);
                assets.objectTable.copyRange(0, assets.slotTable, 51, 4);
                AppContext.menuScreen.prepare();
                AppContext.menuText.prepare();
                this.state = 1;
            }
            case 1:
            {
                // 화면 요소 초기화
                AppContext.menuScreen.fade.play();
                AppContext.phrasePlayer.queueGroup(6);
                AppContext.menuScreen.background.resetBackground();

                // 메뉴 스프라이트를 현재 선택으로 설정
                StageBuffer disp = AppContext.menuScreen.infoFrame;
                disp.sprite.setIndex(7);
                // The info sprite's frame is the current menu selection.
                disp.sprite.setFrame(
                    AppContext.courseState.mode);
                disp.sprite.active = false;
                this.state = 2;
            }
            case 2:
            {
                if (AppContext.menuScreen.fade.isDone())
                {
                    // 복귀 대상이 있으면 해당 화면으로
                    if (this.reopenList != 0)
                    {
                        // A nonzero reopenList, set by onResume, reopens that sub-list and waits
                        // in state 4 rather than showing the top menu.
                        AppContext.listMenu.play(
                            this.reopenList, false);
                        this.state = 4;
                        AppContext.connection.setMessage(
                            SaveManager.volumeLabel(), "\u623B\u308B");
                        break;
                    }

                    AppContext.listMenu.play(0, true);
                    this.state = 3;
                    AppContext.connection.setMessage(
                        SaveManager.volumeLabel(),
                        "\uFF80\uFF72\uFF84\uFF99");
                }
                break;
            }
            case 3:
            {
                // 메뉴 선택 대기
                if (AppContext.listMenu.isDone())
                {
                    // 취소되면 종료 처리
                    if (AppContext.listMenu.cancelled)
                    {
                        // Cancelling the menu sets cancelled, which makes state 6 load (1, 3).
                        this.cancelled = true;
                        AppContext.menuScreen.fade.finish();
                        this.state = 6;
                        break;
                    }

                    // 선택된 메뉴 항목 실행
                    switch (AppContext.courseState.mode)
                    {
                        // Selections 0 and 1 open lists 1 and 2.
                        case 0:
                        case 1:
                        {
                            this.state = 4;
                            AppContext.listMenu.play(
                                1
                                    + AppContext.courseState.mode,
                                true);

                            AppContext.connection.setMessage(
                                SaveManager.volumeLabel(),
                                "\u623B\u308B");

                            break;
                        }
                        case 2:
                        {
                            // Unlike the other messages, this one is sent with an empty left label.
                            AppContext.connection.setMessage(
                                "", "\u623B\u308B");
                            this.state = 5;
                            // List 3 is handled by state 5, which saves on its return.
                            AppContext.listMenu.play(3, true);

                            break;
                        }
                        case 3:
                        {
                            // Selection 3 only notifies the scene stack and stays in state 3.
                            AppContext.sceneStack.notifyChanged(2, 8);
                            break;
                        }
                        case 4:
                        {
                            // 외부 URL 열기
                            AppContext.platformLauncher.launchUrl(
                                AppContext.serverUrls[1]);
                            // After launching the URL the top menu is reopened and the state stays
                            // 3.
                            AppContext.listMenu.play(
                                0, false);

                            break;
                        }
                        default:
                        {
                            AppContext.connection.setMessage(
                                "", "");
                            // Unknown selections leave through state 6 without cancelled.
                            AppContext.menuScreen.fade.finish();
                            this.state = 6;

                            break;
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // 하위 화면 입력 대기
                if (AppContext.listMenu.isDone())
                {
                    // Cancelling a sub-list goes back to the top menu; any other finish fades out
                    // to state 6.
                    if (AppContext.listMenu.cancelled)
                    {
                        // 메뉴로 돌아가기
                        this.state = 3;
                        AppContext.listMenu.play(0, false);
                        AppContext.connection.setMessage(
                            SaveManager.volumeLabel(),
                            "\uFF80\uFF72\uFF84\uFF99");
                        break;
                    }

                    AppContext.menuScreen.fade.finish();
                    this.state = 6;
                }
                break;
            }
            case 5:
            {
                if (AppContext.listMenu.isDone())
                {
                    // On its return, list 3 stops vibration, saves the game and reopens the top
                    // menu.
                    AppContext.vibrator.stopVibration();
                    this.state = 3;
                    AppContext.listMenu.play(0, false);
                    AppContext.savedGame.save();
                    AppContext.connection.setMessage(
                        SaveManager.volumeLabel(),
                        "\uFF80\uFF72\uFF84\uFF99");
                }
                break;
            }
            case 6:
            {
                if (AppContext.menuScreen.fade.isDone())
                {
                    // 선택 결과에 따라 다음 화면 로드
                    if (this.cancelled)
                    {
                        AppContext.sceneStack.notifyChanged(1, 3);
                    }
                    else if (AppContext.isPaused
                        && AppContext.courseState.mode == 1
                        && Tables.lockedRows2[
                            AppContext.courseState.stage])
                    {
                        // Only when paused, selection is 1 and lockedRows2 is set for the current
                        // column.
                        AppContext.sceneStack.notifyChanged(2, 7);
                        AppContext.lastKey = 1;
                    }
                    else
                    {
                        // Default exit. Example: level 3 gives frame 37; when paused, level 16
                        // uses 51 instead of 50.
                        GameLogic.resetCounter(
                            AppContext.courseState);

                        AppContext.courseState.level =
                            SequenceTables.lookupAdd(
                                AppContext.courseState
                                    .mode,
                                AppContext.courseState.stage);

                        // 프레임 인덱스 = 34 + pattern
                        AppContext.courseState.frame =
                            34 + AppContext.courseState.level;

                        // pattern 16이면 프레임 인덱스 51 사용
                        if (AppContext.isPaused
                            && AppContext.courseState.level
                                == 16)
                        {
                            AppContext.courseState.frame = 51;
                        }

                        AppContext.courseState.offsetC = 0;
                        AppContext.courseState.offsetB = 0;
                        AppContext.courseState.offsetA = 0;

                        AppContext.sceneStack.notifyChanged(2, 5);
                    }

                    // Sound is cleared whichever of the three scenes was chosen.
                    AppContext.phrasePlayer
                        .sound.clear();
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Both screens update on every call that gets past the loading check, including during the
        // state 6 fade.
        AppContext.menuScreen.updateAll();
        AppContext.menuText.updateAll();
    }

    public final void onEnter()
    {
        AppContext.menuResources.prepare(
            AppContext.commandPlayer);

        // Loading starts before state is reset; update waits for it, so state 0 only runs after
        // loading ends.
        AppContext.commandPlayer.startLoading();

        this.state = 0;
        this.cancelled = false;
        this.reopenList = 0;

        // The selection always starts at 0 on entry.
        AppContext.courseState.mode = 0;
    }

    public final void onExit()
    {
        AppContext.menuResources.clearCaches();
    }

    public final void draw(boolean touch)
    {
        // 적재 중이면 검정 배경만
        if (this.state <= 1)
        {
            // States 0 and 1 show only a fill, because the screens are not ready until state 2.
            Renderer.fillRect(0, 0, 0, 240, 240);
        }
        else
        {
            DrawContext ctx = AppContext.drawContexts[0];
            AppContext.menuScreen.drawAll(ctx);
            AppContext.menuText.drawAll(ctx);
        }
    }

    public final void onPause()
    {
        // Caches are dropped only for selections 0 and 1, the same ones that onResume reloads.
        if (AppContext.courseState.mode == 1
            || AppContext.courseState.mode == 0)
        {
            AppContext.menuResources.clearCaches();
        }
    }

    public final void onResume()
    {
        // Selection 1 resumes with reopenList 2 and selection 0 with reopenList 1; both restart at
        // state 0 to reload. Any other selection goes straight back to the menu.
        if (AppContext.courseState.mode == 1)
        {
            AppContext.menuResources.prepare(
                AppContext.commandPlayer);

            AppContext.commandPlayer.startLoading();
            this.reopenList = 2;
            this.state = 0;
        }
        else if (AppContext.courseState.mode == 0)
        {
            AppContext.menuResources.prepare(
                AppContext.commandPlayer);

            AppContext.commandPlayer.startLoading();
            this.reopenList = 1;
            this.state = 0;
        }
        else
        {
            AppContext.listMenu.play(0, false);
            this.state = 3;
            this.reopenList = 0;
            AppContext.connection.setMessage(
                SaveManager.volumeLabel(), "\uFF80\uFF72\uFF84\uFF99");
        }

        // Sound group 6 is queued on every resume, as in state 1.
        AppContext.phrasePlayer.queueGroup(6);
    }
}
